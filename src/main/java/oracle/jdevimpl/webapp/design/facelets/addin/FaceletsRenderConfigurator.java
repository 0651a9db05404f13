/*
 * Switches rendering to the facelets implementations in two places. Document contexts for files
 * run by facelets get FacesActionRenderer as the default action renderer and FaceletTagRenderImpl
 * as the tag renderer. Requests carrying a facelet interface attribute get FaceletTagRenderImpl
 * for both text and tag rendering.
 */
package oracle.jdevimpl.webapp.design.facelets.addin;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.jdevimpl.webapp.design.DesignTimeDocumentContext;
import oracle.jdevimpl.webapp.design.facelets.renderer.FaceletTagRenderImpl;
import oracle.jdevimpl.webapp.design.renderer.FacesActionRenderer;
import oracle.jdevimpl.webapp.design.support.RenderConfigurator;

public final class FaceletsRenderConfigurator implements RenderConfigurator
{
	public void configureRender(DesignTimeDocumentContext docContext)
	{
        // True only when the web app is configured for facelets and the node's URL has a facelets
        // suffix; otherwise neither attribute is set.
        boolean isFacelets = FaceletsUtils.isExecutedByFacelets(
            docContext.getIdeNodeContext()
            );

        if (isFacelets)
        {
            docContext.setConfigurationAttribute("DesignTimeTagRenderer.DEFAULT_ACTION_RENDERER",
                    FacesActionRenderer.class);

            docContext.setConfigurationAttribute("DesignTimeTagRenderer.TagRenderInterface",
                    FaceletTagRenderImpl.INSTANCE);
        }
	}

	public void configureRequest(DesignTimeDocumentContext docContext,
        HttpServletRequest request, HttpServletResponse response)
    {
        // The attribute's value is never read; any non-null value enables both render interfaces.
        if (request.getAttribute(
            "DesignTimeFacelets.FaceletInterface") != null)
        {
            request.setAttribute("DesignTimeRenderer.TextRenderInterface",
                FaceletTagRenderImpl.INSTANCE);

            request.setAttribute("DesignTimeTagRenderer.TagRenderInterface",
                FaceletTagRenderImpl.INSTANCE);
        }
    }
}
