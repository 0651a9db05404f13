/*
 * Stand-in for the host IDE: the render interface of each web app, by its class loader.
 */
package oracle.jdevimpl.webapp.design.support;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class RenderInterfaceManager
{
    private RenderInterfaceManager() {}

    public interface RenderInterface
    {
        void render(HttpServletRequest request, HttpServletResponse response, URL url)
            throws IOException;

        void renderInclude(HttpServletRequest request, HttpServletResponse response, URL url,
            String alias) throws IOException;
    }

    private static final Map<ClassLoader, RenderInterface> INTERFACES =
        Collections.synchronizedMap(new WeakHashMap<ClassLoader, RenderInterface>());

    public static void setRenderInterface(ClassLoader webAppClassLoader,
        RenderInterface renderInterface)
    {
        if (renderInterface == null)
        {
            INTERFACES.remove(webAppClassLoader);
        }
        else
        {
            INTERFACES.put(webAppClassLoader, renderInterface);
        }
    }

    /**
     * The render interface of the web app whose class loader is the thread's context class loader.
     */
    public static RenderInterface getRenderInterface()
    {
        return INTERFACES.get(Thread.currentThread().getContextClassLoader());
    }
}
