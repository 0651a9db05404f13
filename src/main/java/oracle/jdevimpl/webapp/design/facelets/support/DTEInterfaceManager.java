/*
 * Keeps one DTEInterface per web-application class loader, so design-time Facelets code can reach
 * the services of the loader it runs under. The map is synchronized and holds its class-loader
 * keys weakly, so an entry can vanish once its loader is collected. Callers normally use the
 * no-argument lookup, which keys on the current thread's context class loader; the caller must
 * therefore set that loader before the call.
 */
package oracle.jdevimpl.webapp.design.facelets.support;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import javax.el.ELContext;
import javax.el.ELException;
import javax.el.ValueExpression;
import javax.servlet.http.HttpServletRequest;

/**
 * Manages factory of Design-Time Facelets underpinnings.
 *
 *
 */
public final class DTEInterfaceManager
{
    //
    // DTEInterface
    //
    public interface DTEInterface
    {
        URL[] search(ClassLoader webappClassLoader, String referencePath, String resourcePath) throws IOException;

        ValueExpression createValueExpression(ELContext elContext, String expression, Class<?> expectedType, Object valueAdapter) throws ELException;

        ValueExpression createUserTextValueExpression(ELContext elContext, String expression) throws ELException;

        String findNamespace(Object ref, String prefix);

        void pushIncludeNode(HttpServletRequest request, String nodeId);

        void popIncludeNode(HttpServletRequest request);

        void reportCouldNotFindTag(String namespaceUri, String localName);

        void reportUnknownNamespace(String namespace, String localName);

        void reportNoNamespaceForPrefix(String tagMessage, String prefix);

        void reportErrorExecutingTag(String qName, HttpServletRequest httpRequest, Throwable ex);

        void dumpView(Object facesContext);
    }

    //
    // public entry points
    //

    public static DTEInterface getDTEInterface()
    {
        Thread current_thread = Thread.currentThread();
        // The context class loader is used as the key, so the result depends on what the calling
        // thread has set as its context loader.
        ClassLoader webapp_cl = current_thread.getContextClassLoader();
        return getDTEInterface(webapp_cl);
    }

    public static DTEInterface getDTEInterface(ClassLoader webappClassLoader)
    {
        // Returns null when no interface was registered for this loader.
        return dteInterfaces.get(webappClassLoader);
    }

    public static void setDTEInterface(ClassLoader webappClassLoader, DTEInterface dte)
    {
        // Passing null unregisters the loader's interface.
        if (dte == null)
        {
            dteInterfaces.remove(webappClassLoader);
        }
        else
        {
            // With assertions enabled, registering twice for the same loader without first
            // clearing it fails here.
            assert (getDTEInterface(webappClassLoader) == null);
            dteInterfaces.put(webappClassLoader, dte);
        }
    }

    //
    // Implementation
    //

    private static Map<ClassLoader, DTEInterface> dteInterfaces =
        Collections.synchronizedMap(new WeakHashMap<ClassLoader, DTEInterface>());

    private DTEInterfaceManager()
    {
        // no instances allowed
    }
}
