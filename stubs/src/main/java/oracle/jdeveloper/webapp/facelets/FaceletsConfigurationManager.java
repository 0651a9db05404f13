/*
 * Stand-in for the host IDE: tells whether a project is set up for Facelets (its faces-config
 * names the Facelets view handler) and which suffix its Facelets pages have.
 */
package oracle.jdeveloper.webapp.facelets;

import java.net.URL;

import oracle.ide.Context;
import oracle.ide.model.Project;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public final class FaceletsConfigurationManager
{
    public enum FaceletsConfiguration
    {
        NOT_CONFIGURED, CONFIGURED
    }

    private static final FaceletsConfigurationManager INSTANCE = new FaceletsConfigurationManager();

    public static FaceletsConfigurationManager getFaceletsConfigurationManager()
    {
        return INSTANCE;
    }

    public FaceletsConfiguration getFaceletsConfiguration(Context context)
    {
        Document facesConfig = context.getProject().readXml("WEB-INF/faces-config.xml");
        NodeList viewHandlers = facesConfig == null ? null :
            facesConfig.getElementsByTagName("view-handler");
        for (int i = 0; viewHandlers != null && i < viewHandlers.getLength(); i++)
        {
            if ("com.sun.facelets.FaceletViewHandler".equals(
                viewHandlers.item(i).getTextContent().trim()))
            {
                return FaceletsConfiguration.CONFIGURED;
            }
        }
        return FaceletsConfiguration.NOT_CONFIGURED;
    }

    public boolean hasFaceletsSuffix(URL url, Project project)
    {
        String suffix = project.getWebXmlPairs("context-param", "param-name", "param-value").
            get("javax.faces.DEFAULT_SUFFIX");
        return url.getPath().endsWith(suffix == null ? ".xhtml" : suffix);
    }
}
