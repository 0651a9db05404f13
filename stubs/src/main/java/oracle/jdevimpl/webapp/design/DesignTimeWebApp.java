/*
 * Stand-in for the host IDE: the project's web app run inside the IDE at design time, on mock
 * servlet objects, with its own class loader as the thread's context class loader.
 */
package oracle.jdevimpl.webapp.design;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.ide.util.MetaClass;
import javax.servlet.Servlet;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.http.HttpServletResponse;

import oracle.ide.model.Project;

import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

public class DesignTimeWebApp
{
    private final Project project;
    private final DesignTimeWebAppClassLoader classLoader;
    private final Map<String, Object> attributes = new HashMap<String, Object>();
    private final Map<String, String> initParameters = new LinkedHashMap<String, String>();
    private final List<DesignTimeWebAppConfigurator> configurators =
        new ArrayList<DesignTimeWebAppConfigurator>();
    private final List<ServletContextListener> listeners = new ArrayList<ServletContextListener>();
    private final Map<String, Servlet> servlets = new HashMap<String, Servlet>();
    private MockServletContext servletContext;

    public DesignTimeWebApp(Project project)
    {
        this.project = project;
        List<URL> urls = new ArrayList<URL>();
        List<File> jars = new ArrayList<File>(project.getLibraries());
        File[] webAppJars = new File(project.getWebRoot(), "WEB-INF/lib").listFiles();
        for (int i = 0; webAppJars != null && i < webAppJars.length; i++)
        {
            jars.add(webAppJars[i]);
        }
        try
        {
            urls.add(new File(project.getWebRoot(), "WEB-INF/classes/").toURI().toURL());
            for (File jar : jars)
            {
                urls.add(jar.toURI().toURL());
            }
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException(e);
        }
        classLoader = new DesignTimeWebAppClassLoader(urls.toArray(new URL[urls.size()]),
            DesignTimeWebApp.class.getClassLoader());
    }

    /**
     * Runs the configurators, starts the servlet environment, then lets the configurators finish.
     */
    void start(List<MetaClass> configuratorClasses)
    {
        try
        {
            for (MetaClass metaClass : configuratorClasses)
            {
                DesignTimeWebAppConfigurator configurator =
                    (DesignTimeWebAppConfigurator)metaClass.newInstance();
                configurators.add(configurator);
                configurator.configure(this);
            }
            servletContext = new MockServletContext("file:" + project.getWebRoot().getPath(),
                new FileSystemResourceLoader());
            Map<String, String> params =
                project.getWebXmlPairs("context-param", "param-name", "param-value");
            params.putAll(initParameters);
            for (Map.Entry<String, String> param : params.entrySet())
            {
                servletContext.addInitParameter(param.getKey(), param.getValue());
            }
            runInWebApp(new Callable<Object>()
            {
                public Object call() throws Exception
                {
                    for (String name : project.getWebXmlPairs("listener", "listener-class",
                        "listener-class").keySet())
                    {
                        ServletContextListener listener =
                            (ServletContextListener)classLoader.loadClass(name).newInstance();
                        listener.contextInitialized(new ServletContextEvent(servletContext));
                        listeners.add(listener);
                    }
                    for (Map.Entry<String, String> servlet : project.getWebXmlPairs("servlet",
                        "servlet-name", "servlet-class").entrySet())
                    {
                        Servlet instance =
                            (Servlet)classLoader.loadClass(servlet.getValue()).newInstance();
                        instance.init(new MockServletConfig(servletContext, servlet.getKey()));
                        servlets.put(servlet.getKey(), instance);
                    }
                    return null;
                }
            });
            for (DesignTimeWebAppConfigurator configurator : configurators)
            {
                configurator.postinitialize(this);
            }
        }
        catch (Throwable t)
        {
            DesignTimeUtil.logMessage("The web app of " + project.getWebRoot() + " did not start", t);
        }
    }

    /**
     * Serves the request by the servlet whose web.xml mapping matches the path; false when none
     * can serve it.
     */
    public boolean serve(String path, final MockHttpServletRequest request,
        final HttpServletResponse response)
    {
        for (Map.Entry<String, String> mapping : project.getWebXmlPairs("servlet-mapping",
            "url-pattern", "servlet-name").entrySet())
        {
            String pattern = mapping.getKey();
            final Servlet servlet = servlets.get(mapping.getValue());
            String prefix = pattern.endsWith("/*") ? pattern.substring(0, pattern.length() - 2) : null;
            if (servlet == null)
            {
                continue;
            }
            else if (prefix != null && path.startsWith(prefix + "/"))
            {
                request.setServletPath(prefix);
                request.setPathInfo(path.substring(prefix.length()));
            }
            else if (pattern.equals(path) || (pattern.startsWith("*.") &&
                path.endsWith(pattern.substring(1))))
            {
                request.setServletPath(path);
            }
            else
            {
                continue;
            }
            request.setRequestURI(path);
            try
            {
                runInWebApp(new Callable<Object>()
                {
                    public Object call() throws Exception
                    {
                        servlet.service(request, response);
                        return null;
                    }
                });
                return true;
            }
            catch (Throwable t)
            {
                DesignTimeUtil.logMessage("The web app could not serve " + path, t);
                return false;
            }
        }
        return false;
    }

    private <T> T runInWebApp(Callable<T> call) throws Exception
    {
        Thread thread = Thread.currentThread();
        ClassLoader saved = thread.getContextClassLoader();
        thread.setContextClassLoader(classLoader);
        try
        {
            return call.call();
        }
        finally
        {
            thread.setContextClassLoader(saved);
        }
    }

    /**
     * Closing the project: the configurators, the servlets and the listeners end.
     */
    void destroy()
    {
        for (DesignTimeWebAppConfigurator configurator : configurators)
        {
            configurator.destroy(this);
        }
        try
        {
            runInWebApp(new Callable<Object>()
            {
                public Object call() throws Exception
                {
                    for (Servlet servlet : servlets.values())
                    {
                        servlet.destroy();
                    }
                    for (ServletContextListener listener : listeners)
                    {
                        listener.contextDestroyed(new ServletContextEvent(servletContext));
                    }
                    return null;
                }
            });
            classLoader.close();
        }
        catch (Throwable t)
        {
            DesignTimeUtil.logMessage("The web app of " + project.getWebRoot() + " did not stop", t);
        }
    }

    public DesignTimeWebAppClassLoader getClassLoader()
    {
        return classLoader;
    }

    public Project getProject()
    {
        return project;
    }

    public void setInitParameter(String name, String value)
    {
        initParameters.put(name, value);
    }

    public Object getAttribute(String name)
    {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value)
    {
        attributes.put(name, value);
    }
}
