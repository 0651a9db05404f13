/*
 * Stand-in for the host IDE: names the servlet that serves a page, and maps the page's path
 * through that servlet's mapping in web.xml.
 */
package oracle.jdevimpl.webapp.design.view;

import java.util.Map;

import oracle.ide.Context;
import oracle.ide.model.Project;

public abstract class ServletVisualEditorPathProvider
{
    public abstract boolean isSupported(Context context);

    protected abstract String getServletClassName();

    /**
     * The request path of the context's page; null when its servlet has no mapping.
     */
    public String getRequestPath(Context context)
    {
        Project project = context.getProject();
        String page = context.getNode().getURL().getPath().substring(
            project.getWebRoot().toURI().getPath().length() - 1);
        Map<String, String> servlets = project.getWebXmlPairs("servlet", "servlet-class", "servlet-name");
        String servletName = servlets.get(getServletClassName());
        for (Map.Entry<String, String> mapping : project.getWebXmlPairs("servlet-mapping",
            "url-pattern", "servlet-name").entrySet())
        {
            String pattern = mapping.getKey();
            if (!mapping.getValue().equals(servletName))
            {
                continue;
            }
            if (pattern.startsWith("*."))
            {
                int dot = page.lastIndexOf('.');
                return (dot < 0 ? page : page.substring(0, dot)) + pattern.substring(1);
            }
            return pattern.endsWith("/*") ? pattern.substring(0, pattern.length() - 2) + page : pattern;
        }
        return null;
    }
}
