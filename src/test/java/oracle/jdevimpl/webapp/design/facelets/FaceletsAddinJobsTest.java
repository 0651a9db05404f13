/*
 * Runs the Facelets add-in end to end through the IDE stubs. startIde initializes the add-ins
 * named in the class path's extension manifests, then opens the sample web app under stubs/webapp
 * with the jars found in target/webapp-lib. Each test asks the design-time engine for a document
 * context, a request path, a class loader or a rendered page, and checks the result. The helpers
 * page, render and context turn a page name under the project's web root into a URL, rendered HTML
 * or an IDE Context. inWebApp and log swap the thread's context class loader or System.err and
 * restore it in finally, so a throwing call leaves neither changed for later tests. The shared
 * sample project is opened once and closed after all tests. Tests that need a fresh project, or
 * one without libraries, open and close their own.
 */
package oracle.jdevimpl.webapp.design.facelets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.xml.metadata.ImmutableXmlKey;
import oracle.ide.Context;
import oracle.ide.IdeMain;
import oracle.ide.model.Node;
import oracle.ide.model.Project;
import oracle.jdevimpl.webapp.design.DesignTimeDocumentContext;
import oracle.jdevimpl.webapp.design.DesignTimeEngine;
import oracle.jdevimpl.webapp.design.DesignTimeUtil;
import oracle.jdevimpl.webapp.design.DesignTimeWebApp;
import oracle.jdevimpl.webapp.design.facelets.addin.FaceletsUtils;
import oracle.jdevimpl.webapp.design.facelets.addin.FaceletsVisualEditorPathProvider;
import oracle.jdevimpl.webapp.design.facelets.renderer.FaceletTagRenderImpl;
import oracle.jdevimpl.webapp.design.facelets.support.DTEInterfaceManager;
import oracle.jdevimpl.webapp.design.renderer.ELExpressionActionRenderer;
import oracle.jdevimpl.webapp.design.support.RenderInterfaceManager;
import oracle.jdevimpl.webapp.util.Debug;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * One test a job of the add-in, each through the IDE stand-in: the manifest, initialize, the
 * engine opening a page of the sample web app.
 */
public class FaceletsAddinJobsTest
{
    /**
     * openProject keeps only the files ending in .jar from this folder; FaceletsAddinRulesTest
     * reuses it.
     */
    static final File WEB_LIBRARIES = new File("target/webapp-lib");

    /**
     * Shared by every test here. Tests that close a project close only the one they opened
     * themselves, never this one.
     */
    private static Project sample;

    @BeforeClass
    public static void startIde() throws Exception
    {
        // Raises the root logger's level so that messages below WARNING from java.util.logging do
        // not go to stderr, which log captures.
        Logger.getLogger("").setLevel(Level.WARNING);
        // startAddins records the add-in names it has started in a static set, so calling startIde
        // again from another test class does not initialize any add-in twice.
        IdeMain.startAddins(FaceletsAddinJobsTest.class.getClassLoader());
        sample = IdeMain.openProject(new File("stubs/webapp"), WEB_LIBRARIES);
    }

    @AfterClass
    public static void closeSample()
    {
        DesignTimeUtil.closeProject(sample);
    }

    static URL page(Project project, String name) throws Exception
    {
        return new File(project.getWebRoot(), name).toURI().toURL();
    }

    static String render(Project project, String name) throws Exception
    {
        return DesignTimeEngine.getInstance().renderPage(project, page(project, name));
    }

    static Context context(Project project, String name) throws Exception
    {
        Context context = new Context();
        context.setProject(project);
        // The node is built from the page's file URL; the path provider and the engine read the
        // page from it.
        context.setNode(new Node(page(project, name)));
        return context;
    }

    /** The call run with the web app's class loader as the thread's context class loader. */
    static Object inWebApp(ClassLoader loader, Callable<?> call) throws Exception
    {
        ClassLoader saved = Thread.currentThread().getContextClassLoader();
        // Needed by calls that look up per-web-app state without a class loader argument; such
        // calls use the thread's context loader.
        Thread.currentThread().setContextClassLoader(loader);
        try
        {
            return call.call();
        }
        finally
        {
            Thread.currentThread().setContextClassLoader(saved);
        }
    }

    /** What the IDE logged while the call ran. */
    static String log(Callable<?> call) throws Exception
    {
        PrintStream saved = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Autoflush is on so that each println reaches the buffer before it is read after the
        // call.
        System.setErr(new PrintStream(log, true));
        try
        {
            call.call();
        }
        finally
        {
            // Restored before returning, so assertion messages after this point go to the real
            // stderr.
            System.setErr(saved);
        }
        return log.toString();
    }

    @Test
    public void addinStartRegistersConfiguratorsAndEngineParts() throws Exception
    {
        DesignTimeDocumentContext docContext =
            DesignTimeEngine.getInstance().createDocumentContext(context(sample, "index.xhtml"));
        // Both lookups depend on what the add-in's initialize registered for the document context:
        // a renderer for the elDeferredExpression element and the tag render configuration.
        assertTrue(docContext.getRenderer(ImmutableXmlKey.createElementKey(
            "http://xmlns.oracle.com/jdev/webapp/facelets", "elDeferredExpression"))
            instanceof ELExpressionActionRenderer);
        assertEquals(FaceletTagRenderImpl.INSTANCE,
            docContext.getConfigurationAttribute("DesignTimeTagRenderer.TagRenderInterface"));
    }

    @Test
    public void facesServletServesFaceletsPagesOnly() throws Exception
    {
        FaceletsVisualEditorPathProvider provider = new FaceletsVisualEditorPathProvider();
        // Creates the web app first with true. The last assertion reads it back with false and
        // expects the add-in to have marked it as configured for Facelets.
        DesignTimeUtil.getDesignTimeWebApp(sample, true);
        assertTrue(provider.isSupported(context(sample, "index.xhtml")));
        assertEquals("/index.jsf", provider.getRequestPath(context(sample, "index.xhtml")));
        // A page that is not a Facelets page is not handled by this provider.
        assertFalse(provider.isSupported(context(sample, "plain.html")));
        assertEquals(Boolean.TRUE, DesignTimeUtil.getDesignTimeWebApp(sample, false).
            getAttribute(FaceletsUtils.CONFIGURED_FOR_FACELETS));
    }

    @Test
    public void webAppSetupInstallsReplacementsAndDestroyRemovesInterfaces() throws Exception
    {
        // Uses a separate project so that closing it here leaves the shared sample open for the
        // other tests.
        Project project = IdeMain.openProject(new File("stubs/webapp"), WEB_LIBRARIES);
        DesignTimeWebApp webApp = DesignTimeUtil.getDesignTimeWebApp(project, true);
        ClassLoader loader = webApp.getClassLoader();
        assertEquals("com.sun.facelets.FaceletViewHandler$Original",
            loader.loadClass("com.sun.facelets.FaceletViewHandler").getSuperclass().getName());
        // Checks for a constructor taking four Strings and an Object, matching
        // DesignTimeTagAttribute's (namespace, localName, qName, value, valueAdapter) constructor,
        // so the web app's TagAttribute is that class.
        assertNotNull(loader.loadClass("com.sun.facelets.tag.TagAttribute").getConstructor(
            String.class, String.class, String.class, String.class, Object.class));
        // defined from the add-in's bytes, not taken from the Facelets jar
        assertNull(loader.loadClass("com.sun.facelets.util.Classpath").getProtectionDomain().
            getCodeSource().getLocation());
        // While the project is open, the design-time interface is registered for this loader;
        // after closeProject it is gone.
        assertNotNull(DTEInterfaceManager.getDTEInterface(loader));
        assertTrue(render(project, "index.xhtml").contains("Literal value"));

        DesignTimeUtil.closeProject(project);
        assertNull(DTEInterfaceManager.getDTEInterface(loader));
        // Checked inside inWebApp because getRenderInterface takes no loader argument, so this
        // loader has to be the thread's context loader.
        assertNull(inWebApp(loader, new Callable<Object>()
        {
            public Object call()
            {
                return RenderInterfaceManager.getRenderInterface();
            }
        }));
    }

    @Test
    public void facletsPageRendersMarkupComponentsAndEL() throws Exception
    {
        String html = render(sample, "index.xhtml");
        // Expects static markup, EL resolved from the init parameter, #{user.name} left as text
        // because it cannot be resolved, a jsfc element rendered, and the content marked Hidden
        // left out.
        assertTrue(html, html.contains("<h1>Welcome</h1>"));
        assertTrue(html, html.contains("<span id=\"literal\" class=\"note\">Literal value</span>"));
        assertTrue(html, html.contains("\nHello from web.xml\n"));
        assertTrue(html, html.contains("\n#{user.name}\n"));
        assertTrue(html, html.contains(">Hello from web.xml</span>; user: <span"));
        assertTrue(html, html.contains("\nMade by jsfc\n"));
        assertFalse(html, html.contains("Hidden"));
    }

    @Test
    public void templatesIncludesAndRemove() throws Exception
    {
        String client = render(sample, "client.xhtml");
        // A client page supplies definitions to its template. Its own title and content must
        // appear inside the template's layout, the template's footer must stay, and text outside
        // the composition must be dropped.
        assertTrue(client, client.contains("<h1>Client title</h1>"));
        assertTrue(client, client.contains("<div class=\"content\"><p>Client content</p></div>"));
        assertTrue(client, client.contains("Template footer"));
        assertFalse(client, client.contains("outside the composition"));

        String index = render(sample, "index.xhtml");
        // The content inside the remove tag is gone, so the paragraphs before and after it end up
        // next to each other.
        assertTrue(index, index.contains("<p>Before remove</p><p>After remove</p>"));
        assertTrue(index, index.contains("<div class=\"part\">Included part</div>"));
        assertFalse(index, index.contains("Outside the part"));
        // EL output is wrapped in a span carrying a placeholder attribute that locates the
        // expression.
        assertTrue(index, index.contains("Greetings, <span el_expression_place_holder=0.1.0>World"));
    }

    @Test
    public void tagLibrariesAreFoundThroughTheReplacedClasspath() throws Exception
    {
        ClassLoader loader = DesignTimeUtil.getDesignTimeWebApp(sample, true).getClassLoader();
        // Loaded through the web app's loader so the call reaches the Classpath defined there. The
        // two-argument search uses the thread's context loader, hence inWebApp.
        final Method search = loader.loadClass("com.sun.facelets.util.Classpath").getMethod(
            "search", String.class, String.class);
        String found = Arrays.toString((URL[])inWebApp(loader, new Callable<Object>()
        {
            public Object call() throws Exception
            {
                return search.invoke(null, "META-INF/", ".taglib.xml");
            }
        }));
        // Both the Facelets jar and the web app's own classes folder must be searched.
        assertTrue(found, found.contains("jsf-facelets-1.1.14.jar!/META-INF/jsf-html.taglib.xml"));
        assertTrue(found, found.contains("stubs/webapp/WEB-INF/classes/META-INF/sample.taglib.xml"));
    }

    @Test
    public void problemsAreLoggedAndTheRestRenders() throws Exception
    {
        // A one-element array lets the anonymous Callable hand the HTML back, because the local
        // variables it captures must be final.
        final String[] html = new String[1];
        String log = log(new Callable<Object>()
        {
            public Object call() throws Exception
            {
                return html[0] = render(sample, "problems.xhtml");
            }
        });
        // Each problem is only logged; the page before and after the broken tags must still
        // render.
        assertTrue(log, log.contains("Could not find tag noSuchTag in the tag library http://java.sun.com/jsf/html"));
        assertTrue(log, log.contains("Tag thing is in the unknown namespace http://example.com/unknown"));
        assertTrue(log, log.contains("No namespace is declared for the prefix q in <span jsfc=\"q:outputText\">"));
        assertTrue(log, log.contains("Problem rendering the page: Error executing tag ui:include in /problems.jsf"));
        assertTrue(log, log.contains("Problem rendering the page: Error executing tag f:convertNumber in /problems.jsf"));
        assertTrue(html[0], html[0].contains("<span template_text_place_holder = 0.1.3></span>"));
        assertTrue(html[0], html[0].contains("<p>Before the problems</p>"));
        assertTrue(html[0], html[0].contains("<p>After the problems</p>"));
    }

    @Test
    public void tagsAreIconsWithoutTheFaceletsCompiler() throws Exception
    {
        // The folder no-libraries has no jars, so the project gets no Facelets library;
        // openProject tolerates listFiles returning null for a folder that does not exist.
        Project project = IdeMain.openProject(new File("stubs/webapp"), new File("no-libraries"));
        try
        {
            String html = render(project, "index.xhtml");
            // Without the library, each tag is drawn as an icon span showing its name, and EL
            // stays unevaluated inside a placeholder span.
            assertTrue(html, html.contains("<span class=\"dt-icon\" title=\"h:outputText\">[h:outputText]</span>"));
            assertTrue(html, html.contains("<span el_expression_place_holder=0.3.3.0>#{initParam.greeting}</span>"));
        }
        finally
        {
            DesignTimeUtil.closeProject(project);
        }
    }

    @Test
    public void componentTreeIsDumpedWithTheDebugFlag() throws Exception
    {
        Callable<String> client = new Callable<String>()
        {
            public String call() throws Exception
            {
                return render(sample, "client.xhtml");
            }
        };
        // With the flag off, no component tree is printed.
        assertFalse(log(client).contains("javax.faces.component.UIViewRoot"));
        // The flag is a static shared by the whole JVM, so it is reset in finally to keep other
        // tests from dumping the tree.
        Debug.DEBUG_FACES_MODEL = true;
        try
        {
            // Two leading spaces mark a component nested one level below the view root.
            assertTrue(log(client).contains("  javax.faces.component.UIOutput id="));
        }
        finally
        {
            Debug.DEBUG_FACES_MODEL = false;
        }
    }
}
