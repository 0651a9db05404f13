/*
 * Stand-in for the host IDE: what drives the rendering of a tag, and of the text around it.
 */
package oracle.jdevimpl.webapp.design.renderer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.bali.xml.metadata.XmlKey;
import oracle.jdevimpl.webapp.design.DesignTimeDocumentContext;
import oracle.jdevimpl.webapp.design.DesignTimeRenderer;
import oracle.jdevimpl.webapp.design.renderer.context.RenderContext;
import oracle.jdevimpl.webapp.design.renderer.context.RendererRenderContext;
import oracle.jdevimpl.webapp.design.renderer.el.ValueAdapter;

import org.w3c.dom.Node;

public interface TagRenderInterface
{
    boolean canRenderTag(DesignTimeDocumentContext docContext, Node sourceNode);

    RendererRenderContext createTagRendererRenderContext(DesignTimeDocumentContext docContext,
        DesignTimeTagRenderer tagRenderer, Node sourceNode);

    RenderContext createAlternateTagRendererRenderContext(DesignTimeDocumentContext docContext,
        DesignTimeRenderer sourceRenderer, Node sourceNode, RenderContext.ContextType contextType,
        DesignTimeTagRenderer tagRenderer, Node alternateNode, int actionLevel);

    boolean isRenderTagAsInclude(DesignTimeDocumentContext docContext, Node sourceNode);

    RenderContext createRenderTagAsIncludeRenderContext(DesignTimeDocumentContext docContext,
        DesignTimeTagRenderer tagRenderer, Node sourceNode);

    boolean createChildrenTagRenderContexts(DesignTimeDocumentContext docContext,
        RenderContext renderContext);

    Object initializeTag(DesignTimeDocumentContext docContext, RendererRenderContext renderContext,
        HttpServletRequest request, HttpServletResponse response);

    boolean setAttributeOnTag(DesignTimeDocumentContext docContext,
        RendererRenderContext renderContext, XmlKey attrKey, String attrValue,
        ValueAdapter valueAdapter, HttpServletRequest request, Object tag);

    RenderContext.RenderResult renderTag(DesignTimeDocumentContext docContext,
        RendererRenderContext renderContext, HttpServletRequest request,
        HttpServletResponse response, Object tag);

    void releaseTag(DesignTimeDocumentContext docContext, RendererRenderContext renderContext,
        HttpServletRequest request, HttpServletResponse response, Object tag);

    void renderTemplateText(DesignTimeDocumentContext docContext, RenderContext renderContext,
        HttpServletRequest request, HttpServletResponse response, boolean begin);

    void renderMarkup(DesignTimeDocumentContext docContext, RenderContext renderContext,
        HttpServletRequest request, HttpServletResponse response, String markup);

    void renderMarker(DesignTimeDocumentContext docContext, RenderContext renderContext,
        HttpServletRequest request, HttpServletResponse response, String marker);

    void renderELExpression(DesignTimeDocumentContext docContext, RenderContext renderContext,
        HttpServletRequest request, HttpServletResponse response, String expression);

    void flushText(DesignTimeDocumentContext docContext, RenderContext renderContext,
        HttpServletRequest request, HttpServletResponse response);
}
