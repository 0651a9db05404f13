/*
 * Stand-in for the host IDE: its debug switches, read from system properties.
 */
package oracle.jdevimpl.webapp.util;

public final class Debug
{
    private Debug() {}

    /** Prints the component tree of each rendered page; -Dide.debug.facesModel=true. */
    public static boolean DEBUG_FACES_MODEL = Boolean.getBoolean("ide.debug.facesModel");
}
