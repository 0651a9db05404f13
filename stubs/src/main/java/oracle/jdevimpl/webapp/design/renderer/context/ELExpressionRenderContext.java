/*
 * Stand-in for the host IDE: an EL expression in the text of a node.
 */
package oracle.jdevimpl.webapp.design.renderer.context;

import oracle.jdevimpl.webapp.design.DesignTimeDocumentContext;
import oracle.jdevimpl.webapp.design.DesignTimeUtil;

import org.w3c.dom.Node;

public class ELExpressionRenderContext extends RenderContext
{
    private final String expression;

    public ELExpressionRenderContext(Node textNode, String expression)
    {
        super(textNode);
        this.expression = expression;
    }

    public String getExpression()
    {
        return expression;
    }

    /**
     * The placeholder tag that stands for the expression in the design view, around the insertion.
     */
    public static String generateELExpressionTag(DesignTimeDocumentContext docContext,
        RenderContext renderContext, String insertion)
    {
        return "<span el_expression_place_holder=" + DesignTimeUtil.getAddress(renderContext.getNode()) +
            ">" + insertion + "</span>";
    }
}
