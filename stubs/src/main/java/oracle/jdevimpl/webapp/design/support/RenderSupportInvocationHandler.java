/*
 * Stand-in for the host IDE: the render interface that a web app calls to have the engine walk a
 * page (render) or an included page (renderInclude, with a document context of its own).
 */
package oracle.jdevimpl.webapp.design.support;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.ide.Context;
import oracle.ide.model.Node;
import oracle.jdevimpl.webapp.design.DesignTimeDocumentContext;
import oracle.jdevimpl.webapp.design.DesignTimeEngine;
import oracle.jdevimpl.webapp.design.DesignTimeRenderer;

public final class RenderSupportInvocationHandler implements InvocationHandler
{
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {
        HttpServletRequest request = (HttpServletRequest)args[0];
        URL url = (URL)args[2];
        DesignTimeDocumentContext docContext = (DesignTimeDocumentContext)request.getAttribute(
            DesignTimeDocumentContext.MAIN_DESIGN_TIME_DOCUMENT_CONTEXT);
        try
        {
            if ("renderInclude".equals(method.getName()))
            {
                Context context = new Context();
                context.setProject(docContext.getIdeNodeContext().getProject());
                context.setNode(new Node(url));
                docContext = DesignTimeEngine.getInstance().createDocumentContext(context);
            }
            DesignTimeRenderer.render(docContext, url, request, (HttpServletResponse)args[1]);
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new IOException("Could not render " + url, e);
        }
        return null;
    }
}
