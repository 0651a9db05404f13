/*
 * Stand-in for the host IDE: prints the web app's JSF component tree; the web app's JSF classes
 * are not the IDE's, so it goes by reflection.
 */
package oracle.jdevimpl.webapp.design.renderer.utils;

import java.io.PrintStream;
import java.util.List;

public final class FacesUtils
{
    private FacesUtils() {}

    /**
     * The view root of the faces context and its children, indented, to out or else stderr.
     */
    public static void printUIComponents(Object facesContext, PrintStream out)
    {
        try
        {
            print(call(facesContext, "getViewRoot"), out == null ? System.err : out, "");
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static void print(Object component, PrintStream out, String indent) throws Exception
    {
        if (component == null)
        {
            return;
        }
        out.println(indent + component.getClass().getName() + " id=" + call(component, "getId"));
        for (Object child : (List<?>)call(component, "getChildren"))
        {
            print(child, out, indent + "  ");
        }
    }

    private static Object call(Object target, String method) throws Exception
    {
        return target.getClass().getMethod(method).invoke(target);
    }
}
