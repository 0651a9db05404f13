/*
 * Stand-in for the host IDE: a node being rendered, and the renderer that renders it.
 */
package oracle.jdevimpl.webapp.design.renderer.context;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.jdevimpl.webapp.design.DesignTimeDocumentContext;
import oracle.jdevimpl.webapp.design.DesignTimeRenderer;
import oracle.jdevimpl.webapp.design.DesignTimeUtil;

import org.w3c.dom.Node;

public class RenderContext
{
    public enum ContextType
    {
        TAG, ALTERNATE
    }

    public enum RenderResult
    {
        CONTINUE, STOP, FALLBACK
    }

    private final Node node;
    private final DesignTimeRenderer renderer;

    public RenderContext(Node node)
    {
        this(node, null);
    }

    public RenderContext(Node node, DesignTimeRenderer renderer)
    {
        this.node = node;
        this.renderer = renderer;
    }

    public Node getNode()
    {
        return node;
    }

    public Node getActionNode()
    {
        return node;
    }

    public String getNodeId(DesignTimeDocumentContext docContext, HttpServletRequest request)
    {
        return DesignTimeUtil.getAddress(getActionNode());
    }

    public RenderResult render(DesignTimeDocumentContext docContext, HttpServletRequest request,
        HttpServletResponse response) throws Exception
    {
        return renderer == null ? RenderResult.FALLBACK :
            renderer.render(docContext, this, request, response);
    }

    /**
     * Walks the children of the node; STOP ends the walk.
     */
    public RenderResult renderChildren(DesignTimeDocumentContext docContext,
        HttpServletRequest request, HttpServletResponse response)
    {
        try
        {
            for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
            {
                if (DesignTimeRenderer.renderNode(docContext, child, request, response) ==
                    RenderResult.STOP)
                {
                    return RenderResult.STOP;
                }
            }
            return RenderResult.CONTINUE;
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }
}
