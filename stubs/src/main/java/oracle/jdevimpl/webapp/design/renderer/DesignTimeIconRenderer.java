/*
 * Stand-in for the host IDE: draws a tag as an icon, followed by its children.
 */
package oracle.jdevimpl.webapp.design.renderer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.jdevimpl.webapp.design.DesignTimeDocumentContext;
import oracle.jdevimpl.webapp.design.DesignTimeRenderer;
import oracle.jdevimpl.webapp.design.renderer.context.RenderContext;

import org.w3c.dom.Node;

public class DesignTimeIconRenderer extends DesignTimeRenderer
{
    public static final DesignTimeIconRenderer INSTANCE = new DesignTimeIconRenderer();

    public RenderContext createIconRenderContext(DesignTimeDocumentContext docContext,
        Node contextNode, Node node)
    {
        return new RenderContext(node, this);
    }

    @Override
    public RenderContext.RenderResult render(DesignTimeDocumentContext docContext,
        RenderContext renderContext, HttpServletRequest request, HttpServletResponse response)
        throws Exception
    {
        String name = renderContext.getNode().getNodeName();
        renderMarkup(docContext, renderContext, request, response,
            "<span class=\"dt-icon\" title=\"" + name + "\">[" + name + "]</span>");
        return renderContext.renderChildren(docContext, request, response);
    }
}
