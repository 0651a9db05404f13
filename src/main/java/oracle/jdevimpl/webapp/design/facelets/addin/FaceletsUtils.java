/*
 * Answers whether a project's design-time web app is set up for facelets, and whether a given
 * document is run by facelets. The first answer is worked out once per web app through
 * FaceletsConfigurationManager and cached as a web app attribute. The second builds on the first
 * and adds a check on the node's URL suffix.
 */
package oracle.jdevimpl.webapp.design.facelets.addin;

import java.net.URL;

import oracle.ide.Context;
import oracle.ide.model.Node;
import oracle.ide.model.Project;
import oracle.jdeveloper.webapp.facelets.FaceletsConfigurationManager;
import oracle.jdevimpl.webapp.design.DesignTimeUtil;
import oracle.jdevimpl.webapp.design.DesignTimeWebApp;

public final class FaceletsUtils
{
    private FaceletsUtils() {}

    /**
     * Attribute key under which the cached Boolean is stored on the DesignTimeWebApp.
     */
    public static final String CONFIGURED_FOR_FACELETS =
        "FaceletsUtils.CONFIGURED_FOR_FACELETS";

    public static boolean isConfiguredForFacelets(Context context)
    {
        Project project = context.getProject();

        if (project == null)
        {
            return false;
        }

        DesignTimeWebApp designTimeWebApp =
            DesignTimeUtil.getDesignTimeWebApp(project, false);

        // A project with no design-time web app gives false, and nothing is cached.
        if (designTimeWebApp == null)
        {
            return false;
        }

        return _isConfiguredForFacelets(context, designTimeWebApp);
    }

    public static boolean isConfiguredForFacelets(
        DesignTimeWebApp designTimeWebApp)
    {
        return _isConfiguredForFacelets(null, designTimeWebApp);
    }

    private static boolean _isConfiguredForFacelets(Context context,
        DesignTimeWebApp designTimeWebApp)
    {
        Boolean isConfiguredForFacelets = (Boolean)
            designTimeWebApp.getAttribute(CONFIGURED_FOR_FACELETS);

        // Computed only when no Boolean is stored yet; once one is stored, later calls return it
        // without asking the configuration manager again.
        if (isConfiguredForFacelets == null)
        {
            if (context == null)
            {
                // When the caller supplies no context, the manager sees a new Context that holds
                // only the web app's project.
                context = new Context();
                context.setProject(designTimeWebApp.getProject());
            }

            FaceletsConfigurationManager.FaceletsConfiguration faceletsConfiguration =
                FaceletsConfigurationManager.getFaceletsConfigurationManager().
                    getFaceletsConfiguration(context);

            // Any configuration other than NOT_CONFIGURED counts as facelets.
            if (faceletsConfiguration ==
                FaceletsConfigurationManager.FaceletsConfiguration.NOT_CONFIGURED)
            {
                isConfiguredForFacelets = Boolean.FALSE;
            }
            else
            {
                isConfiguredForFacelets = Boolean.TRUE;
            }

            designTimeWebApp.setAttribute(CONFIGURED_FOR_FACELETS,
                isConfiguredForFacelets);
        }

        return isConfiguredForFacelets.booleanValue();
    }

    public static boolean isExecutedByFacelets(Context context)
    {
        if (!FaceletsUtils.isConfiguredForFacelets(context))
        {
            return false;
        }

        Project project = context.getProject();
        Node node = context.getNode();

        // A context without a project or node gives false even when the web app is configured.
        if (project == null || node == null)
        {
            return false;
        }

        URL url = node.getURL();

        FaceletsConfigurationManager cm =
            FaceletsConfigurationManager.getFaceletsConfigurationManager();

        // For example, a configured project whose node URL lacks a facelets suffix gives false.
        if (!cm.hasFaceletsSuffix(url, project))
        {
            return false;
        }

        return true;
    }
}
