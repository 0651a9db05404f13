/*
 * Stand-in for the host IDE's design-time engine: the add-ins' registrations, and opening a page:
 * its web app, its document context, the servlet that serves it or, failing that, the engine's
 * own walk of the page.
 */
package oracle.jdevimpl.webapp.design;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.ide.util.MetaClass;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.ide.Context;
import oracle.ide.model.Node;
import oracle.ide.model.Project;
import oracle.jdevimpl.webapp.design.support.RenderConfigurator;
import oracle.jdevimpl.webapp.design.view.ServletVisualEditorPathProvider;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public final class DesignTimeEngine
{
    private static final DesignTimeEngine INSTANCE = new DesignTimeEngine();

    private final List<Class<?>> configurators = new ArrayList<Class<?>>();
    private final List<MetaClass> pathProviders = new ArrayList<MetaClass>();
    private final List<MetaClass> webAppConfigurators = new ArrayList<MetaClass>();
    private final List<MetaClass> renderConfiguratorClasses = new ArrayList<MetaClass>();
    private List<RenderConfigurator> renderConfigurators;

    public static DesignTimeEngine getInstance()
    {
        return INSTANCE;
    }

    public void registerConfigurator(Class<?> configuratorClass)
    {
        configurators.add(configuratorClass);
    }

    public void registerVisualEditorPathProvider(MetaClass provider)
    {
        pathProviders.add(provider);
    }

    public void registerDesignTimeWebAppConfigurator(MetaClass configurator)
    {
        webAppConfigurators.add(configurator);
    }

    public void registerRenderConfigurator(MetaClass configurator)
    {
        renderConfiguratorClasses.add(configurator);
        renderConfigurators = null;
    }

    public List<MetaClass> getDesignTimeWebAppConfigurators()
    {
        return webAppConfigurators;
    }

    private synchronized List<RenderConfigurator> getRenderConfigurators() throws Exception
    {
        if (renderConfigurators == null)
        {
            List<RenderConfigurator> list = new ArrayList<RenderConfigurator>();
            for (MetaClass metaClass : renderConfiguratorClasses)
            {
                list.add((RenderConfigurator)metaClass.newInstance());
            }
            renderConfigurators = list;
        }
        return renderConfigurators;
    }

    /**
     * A document context for the node, configured by every registered configurator.
     */
    public DesignTimeDocumentContext createDocumentContext(Context ideNodeContext) throws Exception
    {
        DesignTimeDocumentContext docContext = new DesignTimeDocumentContext(ideNodeContext);
        for (Class<?> configurator : configurators)
        {
            ((DesignTimeConfigurator)configurator.newInstance()).configure(docContext);
        }
        for (RenderConfigurator configurator : getRenderConfigurators())
        {
            configurator.configureRender(docContext);
        }
        return docContext;
    }

    public void configureRequest(DesignTimeDocumentContext docContext, HttpServletRequest request,
        HttpServletResponse response) throws Exception
    {
        for (RenderConfigurator configurator : getRenderConfigurators())
        {
            configurator.configureRequest(docContext, request, response);
        }
    }

    /**
     * Opens the page of the project and answers its design-time HTML.
     */
    public String renderPage(Project project, URL page) throws Exception
    {
        DesignTimeWebApp webApp = DesignTimeUtil.getDesignTimeWebApp(project, true);
        Context context = new Context();
        context.setProject(project);
        context.setNode(new Node(page));
        DesignTimeDocumentContext docContext = createDocumentContext(context);

        for (MetaClass metaClass : pathProviders)
        {
            ServletVisualEditorPathProvider provider =
                (ServletVisualEditorPathProvider)metaClass.newInstance();
            if (provider.isSupported(context))
            {
                String path = provider.getRequestPath(context);
                MockHttpServletRequest request = newRequest(docContext, path);
                MockHttpServletResponse response = new MockHttpServletResponse();
                configureRequest(docContext, request, response);
                if (path != null && webApp.serve(path, request, response))
                {
                    return response.getContentAsString();
                }
                break;
            }
        }

        MockHttpServletRequest request = newRequest(docContext, page.getPath());
        MockHttpServletResponse response = new MockHttpServletResponse();
        DesignTimeRenderer.render(docContext, page, request, response);
        return response.getContentAsString();
    }

    private static MockHttpServletRequest newRequest(DesignTimeDocumentContext docContext,
        String path)
    {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", path);
        request.setAttribute(DesignTimeDocumentContext.MAIN_DESIGN_TIME_DOCUMENT_CONTEXT, docContext);
        return request;
    }
}
