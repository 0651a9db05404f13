/*
 * Text handler for a fragment with an EL expression, where the expression's text or value replaces
 * the "dte_insertion" marker in the fragment. getText() inserts the raw expression.
 * getText(FaceletContext) evaluates the expression and falls back to the raw expression if that
 * fails.
 */
package oracle.jdevimpl.webapp.design.facelets.support.compiler;

import com.sun.facelets.FaceletContext;

import javax.el.ValueExpression;

import oracle.jdevimpl.webapp.design.facelets.support.DTEInterfaceManager;

public final class FaceletELExpressionHandler extends FaceletTextHandler { 
    private final String fragment;
    private final String elExpression;
                
    public FaceletELExpressionHandler(String fragment, String elExpression) {
        this.fragment = fragment;
        this.elExpression = elExpression;
    }
                
    public String getText() {
        return _insertExpressionIntoFragment(elExpression);
    }
                
    public String getText(FaceletContext faceletContext) {
        String text;
        try {
            ValueExpression valueExpression = DTEInterfaceManager.getDTEInterface().createUserTextValueExpression(faceletContext, elExpression);
            // A null value makes toString throw, and the catch below handles that, so null shows
            // as the raw expression.
            text = valueExpression.getValue(faceletContext).toString();
        } catch (Throwable t) {
            text = elExpression;
        }
        return _insertExpressionIntoFragment(text);
    }
                
    private String _insertExpressionIntoFragment(String expression) { 
        // Every marker is replaced, for example "<b>dte_insertion</b>" with "#{x}" gives
        // "<b>#{x}</b>".
        return fragment.replace("dte_insertion", expression);
    }
}
