/*
 * Checks that a web app not set up for Facelets is left alone. The test writes a throwaway web
 * root in a JUnit temporary folder. It maps the FacesServlet to *.jsf, but faces-config.xml is
 * empty and web.xml declares no Facelets settings. It opens that root with the same libraries as
 * the jobs test. It then verifies that FaceletViewHandler is not replaced, no design-time
 * interface is registered, the path provider declines the page, and the page renders with its tags
 * as raw markup.
 */
package oracle.jdevimpl.webapp.design.facelets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import oracle.ide.IdeMain;
import oracle.ide.model.Project;
import oracle.jdevimpl.webapp.design.DesignTimeUtil;
import oracle.jdevimpl.webapp.design.DesignTimeWebApp;
import oracle.jdevimpl.webapp.design.facelets.addin.FaceletsVisualEditorPathProvider;
import oracle.jdevimpl.webapp.design.facelets.support.DTEInterfaceManager;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules the jobs rest on, where the sample web app does not reach them.
 */
public class FaceletsAddinRulesTest
{
    /**
     * A new empty folder for each test, deleted afterward by the rule.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startIde() throws Exception
    {
        // Reuses the same start. Add-ins already started by the other test class in this JVM are
        // not initialized again.
        FaceletsAddinJobsTest.startIde();
    }

    private void write(File root, String path, String text) throws Exception
    {
        File file = new File(root, path);
        // Creates missing parent folders so that paths such as WEB-INF/web.xml can be written
        // under an empty root.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void projectNotConfiguredForFaceletsIsLeftAlone() throws Exception
    {
        File root = folder.getRoot();
        write(root, "WEB-INF/web.xml", "<web-app>"
            + "<listener><listener-class>org.apache.myfaces.webapp.StartupServletContextListener"
            + "</listener-class></listener><servlet><servlet-name>Faces</servlet-name>"
            + "<servlet-class>javax.faces.webapp.FacesServlet</servlet-class></servlet>"
            + "<servlet-mapping><servlet-name>Faces</servlet-name><url-pattern>*.jsf</url-pattern>"
            + "</servlet-mapping></web-app>");
        write(root, "WEB-INF/faces-config.xml", "<faces-config/>");
        write(root, "page.xhtml", "<html xmlns:h=\"http://java.sun.com/jsf/html\">"
            + "<p>#{1 + 1}</p><h:outputText value=\"x\"/></html>");
        Project project = IdeMain.openProject(root, FaceletsAddinJobsTest.WEB_LIBRARIES);
        try
        {
            DesignTimeWebApp webApp = DesignTimeUtil.getDesignTimeWebApp(project, true);
            ClassLoader loader = webApp.getClassLoader();
            // The superclass is the plain JSF ViewHandler, so the library's FaceletViewHandler was
            // loaded unchanged.
            assertEquals("javax.faces.application.ViewHandler",
                loader.loadClass("com.sun.facelets.FaceletViewHandler").getSuperclass().getName());
            assertNull(DTEInterfaceManager.getDTEInterface(loader));
            assertFalse(new FaceletsVisualEditorPathProvider().isSupported(
                FaceletsAddinJobsTest.context(project, "page.xhtml")));

            String html = FaceletsAddinJobsTest.render(project, "page.xhtml");
            // The h:outputText tag comes out as markup, not as a rendered component.
            assertTrue(html, html.contains("<h:outputText value=\"x\"></h:outputText>"));
            // EL is not evaluated here; #{1 + 1} is kept as text inside a placeholder span.
            assertTrue(html, html.contains("<p><span el_expression_place_holder=0.0.0>#{1 + 1}</span></p>"));
        }
        finally
        {
            DesignTimeUtil.closeProject(project);
        }
    }
}
