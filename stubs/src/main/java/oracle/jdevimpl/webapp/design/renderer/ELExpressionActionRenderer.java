/*
 * Stand-in for the host IDE: renders an EL expression of the page's text.
 */
package oracle.jdevimpl.webapp.design.renderer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.jdevimpl.webapp.design.DesignTimeDocumentContext;
import oracle.jdevimpl.webapp.design.DesignTimeRenderer;
import oracle.jdevimpl.webapp.design.renderer.context.ELExpressionRenderContext;
import oracle.jdevimpl.webapp.design.renderer.context.RenderContext;

public class ELExpressionActionRenderer extends DesignTimeRenderer
{
    @Override
    public RenderContext.RenderResult render(DesignTimeDocumentContext docContext,
        RenderContext renderContext, HttpServletRequest request, HttpServletResponse response)
        throws Exception
    {
        renderELExpression(docContext, renderContext, request, response,
            ((ELExpressionRenderContext)renderContext).getExpression());
        return RenderContext.RenderResult.CONTINUE;
    }
}
