/*
 * Serves as the invocation handler behind a proxy of DTEInterfaceManager.DTEInterface, so that
 * code loaded in a design-time web app's class loader can call IDE-side services. invoke matches
 * the called method by name, casts the argument array by position, and forwards to the public
 * method of this object with the same name. Each of those methods delegates to an EL, namespace,
 * render-context, logging or debug utility. Around every dispatch the thread's context class
 * loader is switched to another loader and then restored in a finally block. Void methods, and
 * method names not listed, make invoke return null.
 */
package oracle.jdevimpl.webapp.design.facelets.addin;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.LinkedHashSet;
import java.util.Map;

import javax.el.ELContext;
import javax.el.ELException;
import javax.el.ValueExpression;
import javax.servlet.http.HttpServletRequest;

import oracle.bali.xml.util.NamespaceUtils;
import oracle.jdevimpl.j2ee.facelets.grammar.ClasspathLibraryLocator;
import oracle.jdevimpl.webapp.design.DesignTimeMessagesArb;
import oracle.jdevimpl.webapp.design.DesignTimeRenderer;
import oracle.jdevimpl.webapp.design.DesignTimeUtil;
import oracle.jdevimpl.webapp.design.facelets.renderer.FaceletTagRenderImpl;
import oracle.jdevimpl.webapp.design.facelets.support.DTEInterfaceManager;
import oracle.jdevimpl.webapp.design.renderer.el.ELUtils;
import oracle.jdevimpl.webapp.design.renderer.el.ValueAdapter;
import oracle.jdevimpl.webapp.design.renderer.el.valueadapters.UserTextValueAdapter;
import oracle.jdevimpl.webapp.design.renderer.utils.FacesUtils;
import oracle.jdevimpl.webapp.util.Debug;

import org.w3c.dom.Node;

/**
 * Has no fields, so each call depends only on its arguments and on the static utilities it
 * reaches.
 */
public final class DTEInterfaceInvocationHandler
    implements InvocationHandler, DTEInterfaceManager.DTEInterface
{
    //
    // InvocationHandler implementation:
    //

    public Object invoke(Object proxy, Method method, Object[] args)
        throws Throwable
    {
        // Dispatch uses the name alone, so the casts in each branch must follow the parameter
        // order of the DTEInterface method with that name; two overloads with one name could not
        // be told apart here.
        String methodName = method.getName();

        // make sure that all methods temporarily run
        // using the IDE class loader

        Thread currentThread = Thread.currentThread();

        ClassLoader saveClassLoader = currentThread.getContextClassLoader();

        // This is the loader that defined the current context loader's class, not the context
        // loader itself, so class and resource lookups made during the delegated call resolve
        // through that outer loader.
        ClassLoader ideClassLoader =
            saveClassLoader.getClass().getClassLoader();

        // The switch happens before the try; restoring in the finally therefore always undoes
        // exactly this change.
        currentThread.setContextClassLoader(ideClassLoader);

        try
        {
            if ("search".equals(methodName))
    		{
    			return search((ClassLoader)args[0], (String)args[1], (String)args[2]);
    		}
    		else if ("createValueExpression".equals(methodName))
    		{
    			return createValueExpression(
    				(ELContext)args[0],
    				(String)args[1],
    				(Class<?>)args[2],
    				args[3]);
    		}
    		else if ("createUserTextValueExpression".equals(methodName))
    		{
    			return createUserTextValueExpression(
    				(ELContext)args[0],
    				(String)args[1]);
    		}
    		else if ("findNamespace".equals(methodName))
    		{
    			return findNamespace(args[0], (String)args[1]);
    		}
    		else if ("pushIncludeNode".equals(methodName))
    		{
    			pushIncludeNode(
    				(HttpServletRequest)args[0],
    				(String)args[1]
    				);
    		}
    		else if ("popIncludeNode".equals(methodName))
    		{
    			popIncludeNode((HttpServletRequest)args[0]);
    		}
    		else if ("reportCouldNotFindTag".equals(methodName))
    		{
                reportCouldNotFindTag(
                    (String)args[0],
                    (String)args[1]
                    );
    		}
    		else if ("reportUnknownNamespace".equals(methodName))
    		{
    			reportUnknownNamespace(
    				(String)args[0],
    				(String)args[1]
    				);
    		}
    		else if ("reportNoNamespaceForPrefix".equals(methodName))
    		{
    			reportNoNamespaceForPrefix(
    				(String)args[0],
    				(String)args[1]
    				);
    		}
    		else if ("reportErrorExecutingTag".equals(methodName))
    		{
    			reportErrorExecutingTag(
    				(String)args[0],
    				(HttpServletRequest)args[1],
    				(Throwable)args[2]
    				);
    		}
    		else if ("dumpView".equals(methodName))
    		{
    			dumpView(args[0]);
    		}
        }
        finally
        {
            // Restoring in finally keeps the caller's context loader even when a delegate throws;
            // without it the thread would go on using the switched loader after the call.
            currentThread.setContextClassLoader(saveClassLoader);
        }

        // Reached after the void branches, whose null the proxy discards, and after any method
        // name that matched no branch.
        return null;
    }

    //
    // DTEInterface implementation:
    //

	public URL[] search(
		ClassLoader webappClassLoader, String referencePath, String resourcePath)
        throws IOException
	{
		// LinkedHashSet drops URLs the locator reports more than once and keeps them in the order
		// they were added, so the array is free of duplicates and ordered by discovery; when
		// nothing is found, the array has length zero.
		LinkedHashSet<URL> all = new LinkedHashSet<URL>();
        ClasspathLibraryLocator.search(webappClassLoader, referencePath,
            resourcePath, all);
        return all.toArray(new URL[all.size()]);
	}

	public ValueExpression createValueExpression(
		ELContext elContext,
		String expression,
		Class<?> expectedType,
		Object valueAdapter)
		throws ELException
	{
		// valueAdapter crosses the interface typed as Object; it must be a ValueAdapter, or the
		// cast throws ClassCastException.
		return ELUtils.createValueExpression(elContext, expression, expectedType,
			(ValueAdapter)valueAdapter);
	}

	public ValueExpression createUserTextValueExpression(
		ELContext elContext, String expression)
		throws ELException
	{
		// Follows the same path as createValueExpression, but the expected type is fixed to String
		// and the adapter is always UserTextValueAdapter.INSTANCE(null).
		return ELUtils.createValueExpression(elContext, expression, String.class,
			UserTextValueAdapter.INSTANCE(null));
	}

    public String findNamespace(Object ref, String prefix)
    {
        // ref is typed Object in the interface and must be a DOM Node, or the cast fails.
        Node context = (Node)ref;
        Map prefixMap = NamespaceUtils.getPrefixesInScope(context);
        // Looks up prefix among the prefixes in scope at that node; when the prefix has no entry
        // in the map, the lookup yields null.
        return (String)prefixMap.get(prefix);
    }

	public void pushIncludeNode(
        HttpServletRequest servletRequest,
        String nodeId
    )
    {
        // Hands this request and the include node id to FaceletTagRenderImpl.pushRenderContext;
        // the matching popRenderContext is reached through popIncludeNode with the same request.
        FaceletTagRenderImpl.pushRenderContext(servletRequest, nodeId);
    }

    public void popIncludeNode(
        HttpServletRequest servletRequest
    )
    {
        FaceletTagRenderImpl.popRenderContext(servletRequest);
    }

	public void reportCouldNotFindTag(String namespaceURI, String tagName)
	{
		// Message text comes from DesignTimeMessagesArb by numeric key, and the arguments fill the
		// message in the order given; the other report methods follow the same pattern with their
		// own keys.
		DesignTimeUtil.logMessage(
			DesignTimeMessagesArb.format(
				21,
				namespaceURI,
				tagName));
	}

	public void reportUnknownNamespace(String namespace, String localName)
	{
		DesignTimeUtil.logMessage(
			DesignTimeMessagesArb.format(
				22,
				namespace,
				localName));
	}

	public void reportNoNamespaceForPrefix (String tagMessage,
		String namespacePrefix)
	{
		DesignTimeUtil.logMessage(
			DesignTimeMessagesArb.format(
				23,
				tagMessage,
				namespacePrefix));
	}

    public void reportErrorExecutingTag(
		String tagQName, HttpServletRequest servletRequest, Throwable t)
	{
        // The URI is the one DesignTimeRenderer records as executed for this request; it names the
        // page in the message.
        String uri = DesignTimeRenderer.getExecutedURI(servletRequest);

		String message1 = DesignTimeMessagesArb.format(
			17, tagQName, uri);

        // The first message, built from the tag name and URI, is wrapped as the single argument of
        // a second message; only the outer text is logged, together with the throwable.
        String message2 = DesignTimeMessagesArb.format(
			32,
			message1);

        DesignTimeUtil.logMessage(message2, t);
	}

	public void dumpView(Object facesContext)
	{
		// Does nothing unless Debug.DEBUG_FACES_MODEL is set.
		if (Debug.DEBUG_FACES_MODEL)
		{
			FacesUtils.printUIComponents(facesContext, null);
		}
	}

}
