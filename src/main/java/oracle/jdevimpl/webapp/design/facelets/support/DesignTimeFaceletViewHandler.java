/*
 * Plugs design-time Facelets into JSF by supplying the design-time compiler and facelet factory,
 * and by wrapping most FaceletViewHandler entry points. Each wrapped call runs the superclass
 * method, and any Throwable it raises is logged through WrapperUtilsManager with the class and
 * method name. The call then returns null, or just returns for void methods, instead of
 * propagating. Rendering works the other way round: render errors are rethrown, and the registered
 * DTEInterface is always asked to dump the view afterwards.
 */
package oracle.jdevimpl.webapp.design.facelets.support;

import com.sun.facelets.FaceletFactory;
import com.sun.facelets.FaceletViewHandler;
import com.sun.facelets.compiler.Compiler;

import java.io.IOException;
import java.util.Locale;

import javax.el.ELException;
import javax.faces.FacesException;
import javax.faces.application.ViewHandler;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;

import oracle.jdevimpl.webapp.design.facelets.support.compiler.DesignTimeFaceletCompiler;
import oracle.jdevimpl.webapp.design.facelets.support.impl.DesignTimeFaceletFactory;
import oracle.jdevimpl.webapp.design.facelets.support.impl.DesignTimeResourceResolver;
import oracle.jdevimpl.webapp.design.support.wrappers.WrapperUtilsManager;


/**
 * DTE-hook of the Facelet ViewHandler.
 *
 */
public class DesignTimeFaceletViewHandler extends FaceletViewHandler
{
    public DesignTimeFaceletViewHandler(ViewHandler parent)
    {
        super(parent);
    }

    protected Compiler createCompiler()
    {
        // The factory below casts its compiler argument to DesignTimeFaceletCompiler, which holds
        // as long as this method supplies that type.
        return new DesignTimeFaceletCompiler();
    }

    protected FaceletFactory createFaceletFactory(Compiler compiler)
    {
        // Resources are resolved through DesignTimeResourceResolver rather than the superclass's
        // default resolver.
        return new DesignTimeFaceletFactory((DesignTimeFaceletCompiler) compiler, 
                                             new DesignTimeResourceResolver());
    }

    //
    // DTE-Specific ViewHandler methods
    //
    public String calculateCharacterEncoding(FacesContext facesContext)
    {
        try
        {
            // Any Throwable from the superclass, including Errors, is caught, logged and turned
            // into a null result. The same pattern repeats in the getters below.
            return super.calculateCharacterEncoding(facesContext);
        }
        catch (Throwable t)
        {
            WrapperUtilsManager.getWrapperUtils().
                logMethodProblem("com.sun.facelets.FaceletViewHandler", "calculateCharacterEncoding", t);
            return null;
        }
    }
    
    public Locale calculateLocale(FacesContext facesContext)
    {
        try
        {
            return super.calculateLocale(facesContext);
        }
        catch (Throwable t)
        {
            WrapperUtilsManager.getWrapperUtils().
                logMethodProblem("com.sun.facelets.FaceletViewHandler", "calculateLocale", t);
            return null;
        }
    }
    
    public String calculateRenderKitId(FacesContext facesContext)
    {
        try
        {
            return super.calculateRenderKitId(facesContext);
        }
        catch (Throwable t)
        {
            WrapperUtilsManager.getWrapperUtils().
                logMethodProblem("com.sun.facelets.FaceletViewHandler", "calculateRenderKitId", t);
            return null;
        }
    }

    public UIViewRoot createView(FacesContext facesContext, String viewId)
    {
        try
        {
            // Failures while building the view yield a null view root rather than an exception.
            return super.createView(facesContext, viewId);
        }
        catch (Throwable t)
        {
            WrapperUtilsManager.getWrapperUtils().
                logMethodProblem("com.sun.facelets.FaceletViewHandler", "createView", t);
            return null;
        }
    }

    public String getActionURL(FacesContext facesContext, String viewId)
    {
        try
        {
            return super.getActionURL(facesContext, viewId);
        }
        catch (Throwable t)
        {
            WrapperUtilsManager.getWrapperUtils().
                logMethodProblem("com.sun.facelets.FaceletViewHandler", "getActionURL", t);
            return null;
        }
    }

    public String getResourceURL(FacesContext facesContext, String path)
    {
        try
        {
            return super.getResourceURL(facesContext, path);
        }
        catch (Throwable t)
        {
            WrapperUtilsManager.getWrapperUtils().
                logMethodProblem("com.sun.facelets.FaceletViewHandler", "getResourceURL", t);
            return null;
        }
    }

    public void initView(FacesContext facesContext) throws FacesException
    {
        try
        {
            // This method is void, so a failure is logged and the method returns normally.
            super.initView(facesContext);
        }
        catch (Throwable t)
        {
            WrapperUtilsManager.getWrapperUtils().
                logMethodProblem("com.sun.facelets.FaceletViewHandler", "initView", t);
        }
    }

    public void renderView(FacesContext facesContext, UIViewRoot viewToRender) 
        throws IOException, FacesException
    {
        try
        {
            // Exceptions from rendering are not caught here, so they reach the caller.
            super.renderView(facesContext, viewToRender);
        }
        finally
        {
            // Runs after both normal and failed rendering. The no-argument lookup uses the
            // thread's context class loader.
            DTEInterfaceManager.getDTEInterface().dumpView(facesContext);
        }
    }

    public UIViewRoot restoreView(FacesContext facesContext, String viewId)
    {
        try
        {
            return super.restoreView(facesContext, viewId);
        }
        catch (Throwable t)
        {
            WrapperUtilsManager.getWrapperUtils().
                logMethodProblem("com.sun.facelets.FaceletViewHandler", "restoreView", t);
            return null;
        }
    }

    public void writeState(FacesContext facesContext) throws IOException
    {
        try
        {
            // Like initView, a failure while writing state is logged and then dropped.
            super.writeState(facesContext);
        }
        catch (Throwable t)
        {
            WrapperUtilsManager.getWrapperUtils().
                logMethodProblem("com.sun.facelets.FaceletViewHandler", "writeState", t);
        }
    }

    protected void handleRenderException(FacesContext context, Exception e) 
        throws IOException, ELException, FacesException
    {
        // Wraps the failure in a FacesException carrying the original message and cause, so
        // renderView rethrows it.
        throw new FacesException(e.getMessage(), e);
    }
}
