/*
 * Stand-in for the host IDE: the design-time engine's log (stderr), its web apps by project, and
 * the address of a node in its document.
 */
package oracle.jdevimpl.webapp.design;

import java.util.HashMap;
import java.util.Map;

import oracle.ide.model.Project;

import org.w3c.dom.Node;

public final class DesignTimeUtil
{
    private DesignTimeUtil() {}

    private static final Map<Project, DesignTimeWebApp> WEB_APPS =
        new HashMap<Project, DesignTimeWebApp>();

    public static void logMessage(String message)
    {
        System.err.println("[design time] " + message);
    }

    public static void logMessage(String message, Throwable t)
    {
        logMessage(t == null ? message : message + ": " + t);
    }

    /**
     * The project's web app; with create, it is made and started the first time it is asked for.
     */
    public static synchronized DesignTimeWebApp getDesignTimeWebApp(Project project, boolean create)
    {
        DesignTimeWebApp webApp = WEB_APPS.get(project);
        if (webApp == null && create)
        {
            webApp = new DesignTimeWebApp(project);
            WEB_APPS.put(project, webApp);
            webApp.start(DesignTimeEngine.getInstance().getDesignTimeWebAppConfigurators());
        }
        return webApp;
    }

    public static synchronized void closeProject(Project project)
    {
        DesignTimeWebApp webApp = WEB_APPS.remove(project);
        if (webApp != null)
        {
            webApp.destroy();
        }
    }

    /**
     * The child indexes from the document down to the node, such as 0.1.3.
     */
    public static String getAddress(Node node)
    {
        String address = "";
        for (Node n = node; n != null && n.getParentNode() != null; n = n.getParentNode())
        {
            int index = 0;
            for (Node s = n.getPreviousSibling(); s != null; s = s.getPreviousSibling())
            {
                index++;
            }
            address = index + (address.length() == 0 ? "" : "." + address);
        }
        return address.length() == 0 ? "0" : address;
    }
}
