/*
 * Stand-in for the host IDE: shows an unresolved value of the user's text as the given text, or
 * as its expression where none is given.
 */
package oracle.jdevimpl.webapp.design.renderer.el.valueadapters;

import oracle.jdevimpl.webapp.design.renderer.el.ValueAdapter;

public final class UserTextValueAdapter implements ValueAdapter
{
    private final String text;

    private UserTextValueAdapter(String text)
    {
        this.text = text;
    }

    public static UserTextValueAdapter INSTANCE(String text)
    {
        return new UserTextValueAdapter(text);
    }

    public Object getDesignTimeValue(String expression, Class<?> expectedType)
    {
        return expectedType.isAssignableFrom(String.class) ? (text == null ? expression : text) : null;
    }
}
