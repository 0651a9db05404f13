/*
 * Stand-in for the host IDE: reports problems of the wrappers around the web app's classes.
 */
package oracle.jdevimpl.webapp.design.support.wrappers;

import oracle.jdevimpl.webapp.design.DesignTimeUtil;

public final class WrapperUtilsManager
{
    private static final WrapperUtilsManager INSTANCE = new WrapperUtilsManager();

    public static WrapperUtilsManager getWrapperUtils()
    {
        return INSTANCE;
    }

    public void logMethodProblem(String className, String method, Throwable t)
    {
        DesignTimeUtil.logMessage(className + "." + method + " failed", t);
    }
}
