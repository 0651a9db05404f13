/*
 * Turns a compiled handler tree into a design-time component tree under a given parent, and
 * handles nested includes. `apply` runs the root handler inside a deletion mark/finalize pass.
 * `include` by path resolves against this facelet's source URL. `include` by URL records the
 * parent's id as the current include node on the DTE interface, gets the included facelet from the
 * factory and applies its root under the same parent. The push and pop of the include node must
 * stay paired for each include.
 */
package oracle.jdevimpl.webapp.design.facelets.support.impl;

import com.sun.facelets.Facelet;
import com.sun.facelets.FaceletException;
import com.sun.facelets.FaceletHandler;
import com.sun.facelets.tag.jsf.ComponentSupport;

import java.io.IOException;
import java.net.URL;

import javax.el.ELException;
import javax.el.ExpressionFactory;
import javax.faces.FacesException;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

import oracle.jdevimpl.webapp.design.facelets.support.DTEInterfaceManager;

@SuppressWarnings({"ProtectedField", "ProtectedMember"})
public class DesignTimeFacelet extends Facelet {

    private final String alias;

    private final ExpressionFactory elFactory;

    private final DesignTimeFaceletFactory factory;

    private final FaceletHandler root;

    private final URL src;

    public DesignTimeFacelet(DesignTimeFaceletFactory factory, ExpressionFactory el,
                            URL src, String alias, FaceletHandler root) {
        this.factory = factory;
        this.elFactory = el;
        this.src = src;
        this.root = root;
        this.alias = alias;
    }

    @SuppressWarnings({"RefusedBequest", "PublicMethodWithoutLogging"})
    public void apply(FacesContext facesContext, UIComponent parent)
        throws IOException, FacesException, FaceletException,
        ELException {
        // A fresh context owned by this facelet is created for each top-level apply.
        DesignTimeFaceletContext ctx = new DesignTimeFaceletContext(facesContext, this);
        // Marking before the handlers run and finalizing after lets Facelets remove any existing
        // children of the parent that this pass did not produce again.
        ComponentSupport.markForDeletion(parent);
        root.apply(ctx, parent);
        ComponentSupport.finalizeForDeletion(parent);
    }

    public ExpressionFactory getExpressionFactory() {
        return this.elFactory;
    }

    void include(DesignTimeFaceletContext ctx, UIComponent parent,
                 String path)
        throws IOException, FacesException, FaceletException,
        ELException {
        // A path starting with "/" is resolved against the factory's base URL; any other path is
        // resolved relative to this facelet's own source.
        URL url = this.factory.resolveURL(this.src, path);
        include(ctx, parent, url);
    }

    void include(DesignTimeFaceletContext ctx, UIComponent parent, URL url) throws IOException,
                                                                                   FacesException,
                                                                                   FaceletException,
                                                                                   ELException {
        FacesContext facesContext = ctx.getFacesContext();
        HttpServletRequest servletRequest =
                ((HttpServletRequest)facesContext.getExternalContext().getRequest());
        // The parent's id is what identifies the include point to the DTE interface for this
        // request.
        String nodeId = parent.getId();

        DTEInterfaceManager.DTEInterface dteInterface = DTEInterfaceManager.getDTEInterface();
        dteInterface.pushIncludeNode(servletRequest, nodeId);
        try {
            DesignTimeFacelet f = this.factory.includeFacelet(url);
            f.include(ctx, parent);
        } finally {
            // Popping in finally keeps the include-node stack balanced even when compiling or
            // applying the included file throws.
            dteInterface.popIncludeNode(servletRequest);
        }
    }

    private void include(DesignTimeFaceletContext ctx, UIComponent parent) throws IOException,
                                                                                  FacesException,
                                                                                  FaceletException,
                                                                                  ELException {
        // The included facelet gets its own context that wraps the caller's, so the context it
        // runs with refers to it rather than to the including facelet.
        ctx = new DesignTimeFaceletContext(ctx, this);
        // No deletion marking here, so included content joins the enclosing apply's mark/finalize
        // pass.
        this.root.apply(ctx, parent);
    }

}
