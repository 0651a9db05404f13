/*
 * Stand-in for the host IDE: a filter that accepts a render context or makes a substitute.
 */
package oracle.jdevimpl.webapp.design.renderer.context.filters;

import javax.servlet.http.HttpServletRequest;

import oracle.jdevimpl.webapp.design.DesignTimeDocumentContext;
import oracle.jdevimpl.webapp.design.renderer.context.RenderContext;

import org.w3c.dom.Node;

public abstract class SubstituteRenderContextFilter
{
    public enum AcceptResult
    {
        ACCEPT, CREATE_SUBSTITUTE
    }

    protected abstract AcceptResult acceptRenderContext(DesignTimeDocumentContext docContext,
        RenderContext renderContext, HttpServletRequest request);

    protected abstract RenderContext createSubstituteRenderContext(
        DesignTimeDocumentContext docContext, RenderContext renderContext, Node contextNode);

    public RenderContext filter(DesignTimeDocumentContext docContext, RenderContext renderContext,
        HttpServletRequest request)
    {
        return acceptRenderContext(docContext, renderContext, request) == AcceptResult.ACCEPT ?
            renderContext :
            createSubstituteRenderContext(docContext, renderContext, renderContext.getNode());
    }
}
