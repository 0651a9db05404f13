/*
 * Prepares each design-time web app that is configured for facelets. It registers design-time
 * replacements for facelets classes in the app's class loader, installs render and DTE interface
 * proxies defined in that loader, and turns off facelets development mode. destroy clears both
 * proxies for the same loader, so configure and destroy act as a pair for each web app.
 */
package oracle.jdevimpl.webapp.design.facelets.addin;

import java.lang.reflect.Proxy;

import oracle.jdevimpl.webapp.design.DesignTimeWebApp;
import oracle.jdevimpl.webapp.design.DesignTimeWebAppClassLoader;
import oracle.jdevimpl.webapp.design.DesignTimeWebAppConfigurator;
import oracle.jdevimpl.webapp.design.facelets.support.DTEInterfaceManager;
import oracle.jdevimpl.webapp.design.support.RenderInterfaceManager;
import oracle.jdevimpl.webapp.design.support.RenderSupportInvocationHandler;

public class FaceletsDesignTimeWebAppConfigurator
    implements DesignTimeWebAppConfigurator
{
	/**
	 * When true, the standard FaceletViewHandler stays in place instead of the design-time view
	 * handler; it is false and is read only in configure.
	 */
	private static boolean DEBUG_USE_STANDARD_FACELETVIEWHANDLER = false;

    public void configure(DesignTimeWebApp designTimeWebApp)
    {
        // A web app not configured for facelets gets no replacements, no proxies and no init
        // parameter; FaceletsUtils caches that answer on the web app.
        if (!FaceletsUtils.isConfiguredForFacelets(designTimeWebApp))
        {
            return;
        }

        DesignTimeWebAppClassLoader webAppClassLoader =
            designTimeWebApp.getClassLoader();

		if (!FaceletsDesignTimeWebAppConfigurator.DEBUG_USE_STANDARD_FACELETVIEWHANDLER)
		{
	        webAppClassLoader.registerClassReplacement(
	            "com.sun.facelets.FaceletViewHandler",
	            "oracle.jdevimpl.webapp.design.facelets.support.DesignTimeFaceletViewHandler"
	            );
		}

        webAppClassLoader.registerClassReplacement(
            "com.sun.facelets.tag.TagAttribute",
            "oracle.jdevimpl.webapp.design.facelets.support.tag.DesignTimeTagAttribute"
            );

        webAppClassLoader.registerClassReplacement(
            "com.sun.facelets.util.Classpath",
            "oracle.jdevimpl.webapp.design.facelets.support.util.Classpath"
            );

        // Each proxy is defined in the web app's loader and routes calls to a handler on the IDE
        // side; each manager stores its proxy keyed by that same loader.
        Object renderInterface = Proxy.newProxyInstance(
            webAppClassLoader,
            new Class[]{ RenderInterfaceManager.RenderInterface.class },
            new RenderSupportInvocationHandler()
            );

        RenderInterfaceManager.setRenderInterface(
            webAppClassLoader,
            (RenderInterfaceManager.RenderInterface)renderInterface
            );

        Object dteInterface = Proxy.newProxyInstance(
            webAppClassLoader,
            new Class[]{ DTEInterfaceManager.DTEInterface.class },
            new DTEInterfaceInvocationHandler()
            );

        DTEInterfaceManager.setDTEInterface(webAppClassLoader,
            (DTEInterfaceManager.DTEInterface)dteInterface);

        // turn off Facelets development mode
        designTimeWebApp.setInitParameter("facelets.DEVELOPMENT", "false");
    }

    public void postinitialize(DesignTimeWebApp designTimeWebApp)
    {
    }

    public void destroy(DesignTimeWebApp designTimeWebApp)
    {
        DesignTimeWebAppClassLoader webAppClassLoader =
            designTimeWebApp.getClassLoader();

        // Clearing both entries for this loader undoes what configure installed; this is done even
        // for web apps that configure skipped.
        RenderInterfaceManager.setRenderInterface(webAppClassLoader, null);
        DTEInterfaceManager.setDTEInterface(webAppClassLoader, null);
    }
}
