/*
 * Stand-in for the host IDE: renders a tag through the TagRenderInterface of the request, else
 * of the document.
 */
package oracle.jdevimpl.webapp.design.renderer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.jdevimpl.webapp.design.DesignTimeDocumentContext;
import oracle.jdevimpl.webapp.design.DesignTimeRenderer;
import oracle.jdevimpl.webapp.design.renderer.context.RenderContext;
import oracle.jdevimpl.webapp.design.renderer.context.RendererRenderContext;

public class DesignTimeTagRenderer extends DesignTimeRenderer
{
    public static TagRenderInterface getTagRenderInterface(DesignTimeDocumentContext docContext,
        HttpServletRequest request)
    {
        Object tagRenderInterface = request.getAttribute("DesignTimeTagRenderer.TagRenderInterface");
        return (TagRenderInterface)(tagRenderInterface != null ? tagRenderInterface :
            docContext.getConfigurationAttribute("DesignTimeTagRenderer.TagRenderInterface"));
    }

    @Override
    public RenderContext.RenderResult render(DesignTimeDocumentContext docContext,
        RenderContext renderContext, HttpServletRequest request, HttpServletResponse response)
        throws Exception
    {
        TagRenderInterface tagRenderInterface = getTagRenderInterface(docContext, request);
        if (tagRenderInterface == null)
        {
            return RenderContext.RenderResult.FALLBACK;
        }
        RendererRenderContext tagContext = tagRenderInterface.createTagRendererRenderContext(
            docContext, this, renderContext.getNode());
        return tagContext.filter(docContext, request).render(docContext, request, response);
    }
}
