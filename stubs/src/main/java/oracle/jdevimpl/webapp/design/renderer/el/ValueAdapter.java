/*
 * Stand-in for the host IDE: what a value that cannot be had at design time shows instead.
 */
package oracle.jdevimpl.webapp.design.renderer.el;

import java.io.Serializable;

public interface ValueAdapter extends Serializable
{
    Object getDesignTimeValue(String expression, Class<?> expectedType);
}
