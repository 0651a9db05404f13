/*
 * Holds the state that applying a facelet needs at design time: the FacesContext, the facelet
 * being applied, attributes, counters for generated ids, a list of template clients, and the EL
 * variable and function mappers. The second constructor makes a child context for another facelet.
 * The child uses the parent's attribute map, id counters and client list by reference, so ids stay
 * unique across the page and clients pushed in one context are seen by the others. includeFacelet
 * hands this context to the DesignTimeFacelet. includeDefinition asks each TemplateManager in
 * turn, and the manager builds a child context with its own facelet before calling the client. The
 * mappers are copied as references when the child is made, so a later setVariableMapper on the
 * child leaves the parent's mapper unchanged.
 */
package oracle.jdevimpl.webapp.design.facelets.support.impl;

import com.sun.facelets.FaceletContext;
import com.sun.facelets.FaceletException;
import com.sun.facelets.TemplateClient;
import com.sun.facelets.el.DefaultVariableMapper;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.el.ELException;
import javax.el.ELResolver;
import javax.el.ExpressionFactory;
import javax.el.FunctionMapper;
import javax.el.VariableMapper;
import javax.faces.FacesException;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * The FaceletContext of a DesignTimeFacelet. A context made for an included
 * facelet shares the attributes, the unique ids and the template clients of
 * the context it is made from.
 */
public final class DesignTimeFaceletContext extends FaceletContext {

    private final FacesContext facesContext;

    private final DesignTimeFacelet facelet;

    /**
     * Shared with every context made from this one, so a value set in a child context can be read
     * in the parent.
     */
    private final Map<String, Object> attributes;

    /**
     * Count of ids already handed out for each base; shared with derived contexts so the same base
     * used in two facelets still gets distinct suffixes.
     */
    private final Map<String, Integer> ids;

    /**
     * Searched from index 0 upward by includeDefinition; pushClient inserts at the front and
     * extendClient appends at the end.
     */
    private final List<TemplateManager> clients;

    private VariableMapper varMapper;

    private FunctionMapper fnMapper;

    public DesignTimeFaceletContext(FacesContext facesContext, DesignTimeFacelet facelet) {
        this.facesContext = facesContext;
        this.facelet = facelet;
        this.attributes = new HashMap<String, Object>();
        this.ids = new HashMap<String, Integer>();
        this.clients = new ArrayList<TemplateManager>();
        this.varMapper = new DefaultVariableMapper();
        // getFunctionMapper returns null until setFunctionMapper is called.
        this.fnMapper = null;
        // Registers the FacesContext in the ELContext context map, so code that calls
        // getContext(FacesContext.class) on this context finds it.
        putContext(FacesContext.class, facesContext);
    }

    public DesignTimeFaceletContext(DesignTimeFaceletContext ctx, DesignTimeFacelet facelet) {
        this.facesContext = ctx.facesContext;
        this.facelet = facelet;
        this.attributes = ctx.attributes;
        this.ids = ctx.ids;
        this.clients = ctx.clients;
        this.varMapper = ctx.varMapper;
        this.fnMapper = ctx.fnMapper;
        // Registered again because each ELContext instance keeps its own context map, which the
        // field copies above do not carry over.
        putContext(FacesContext.class, facesContext);
    }

    public FacesContext getFacesContext() {
        return this.facesContext;
    }

    /**
     * The base the first time it is asked for, then the base with a count.
     */
    public String generateUniqueId(String base) {
        // Example: for base "j_id" the first call stores 1 and returns "j_id", the second stores 2
        // and returns "j_id_1", and the third returns "j_id_2".
        Integer count = this.ids.get(base);
        this.ids.put(base, count == null ? 1 : count + 1);
        return count == null ? base : base + "_" + count;
    }

    public ExpressionFactory getExpressionFactory() {
        return this.facelet.getExpressionFactory();
    }

    public ELResolver getELResolver() {
        // Taken from the FacesContext's own ELContext, not built here, so it resolves names the
        // same way the faces request does.
        return this.facesContext.getELContext().getELResolver();
    }

    public VariableMapper getVariableMapper() {
        return this.varMapper;
    }

    public void setVariableMapper(VariableMapper varMapper) {
        this.varMapper = varMapper;
    }

    public FunctionMapper getFunctionMapper() {
        return this.fnMapper;
    }

    public void setFunctionMapper(FunctionMapper fnMapper) {
        this.fnMapper = fnMapper;
    }

    public void setAttribute(String name, Object value) {
        this.attributes.put(name, value);
    }

    public Object getAttribute(String name) {
        return this.attributes.get(name);
    }

    public void includeFacelet(UIComponent parent, String relativePath)
        throws IOException, FaceletException, FacesException, ELException {
        // Passes this context, so the facelet receives the shared attributes, ids and clients.
        this.facelet.include(this, parent, relativePath);
    }

    public void includeFacelet(UIComponent parent, URL absolutePath)
        throws IOException, FaceletException, FacesException, ELException {
        this.facelet.include(this, parent, absolutePath);
    }

    public void pushClient(TemplateClient client) {
        // Inserting at the front makes the most recently pushed client the first one searched, so
        // its definitions win over those of clients pushed earlier.
        this.clients.add(0, new TemplateManager(this.facelet, client));
    }

    public void popClient(TemplateClient client) {
        for (int i = 0; i < this.clients.size(); i++) {
            // Matches by identity, not equals. Only the first match is removed, and a client that
            // was never pushed leaves the list unchanged.
            if (this.clients.get(i).target == client) {
                this.clients.remove(i);
                return;
            }
        }
    }

    public void extendClient(TemplateClient client) {
        // Appended clients are searched only after every pushed client has failed to supply the
        // definition.
        this.clients.add(new TemplateManager(this.facelet, client));
    }

    /**
     * Applies the definition of the first template client that has one.
     */
    public boolean includeDefinition(UIComponent parent, String name)
        throws IOException, FaceletException, FacesException, ELException {
        // Iterates over a copy because a client's apply can push or pop clients on the shared list
        // while the loop runs, which would otherwise break iteration over the live list.
        for (TemplateManager client : new ArrayList<TemplateManager>(this.clients)) {
            if (client.apply(this, parent, name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A template client with the facelet that holds it, so that its definitions
     * are applied with that facelet; a definition being applied is not applied
     * again from within itself.
     */
    private static final class TemplateManager implements TemplateClient {

        /**
         * The facelet that was current when the client was registered; the definition is applied
         * with it rather than with the facelet asking for the definition.
         */
        private final DesignTimeFacelet owner;

        private final TemplateClient target;

        /**
         * Names of the definitions this manager is applying at the moment; used only to detect
         * re-entry.
         */
        private final Set<String> names = new HashSet<String>();

        TemplateManager(DesignTimeFacelet owner, TemplateClient target) {
            this.owner = owner;
            this.target = target;
        }

        public boolean apply(FaceletContext ctx, UIComponent parent, String name)
            throws IOException, FacesException, FaceletException, ELException {
            // String.valueOf turns a null name into the key "null". If the name is already in the
            // set, this is a nested request for the same definition from inside its own body, for
            // example an insert named "body" inside the "body" definition. Returning false lets
            // includeDefinition move on to the next client.
            if (!this.names.add(String.valueOf(name))) {
                return false;
            }
            try {
                // Assumes ctx is a DesignTimeFaceletContext; any other FaceletContext causes a
                // ClassCastException here.
                return this.target.apply(new DesignTimeFaceletContext((DesignTimeFaceletContext) ctx, this.owner),
                                         parent, name);
            } finally {
                // Removed in finally, even when apply throws, so a later separate insert of the
                // same name is still applied.
                this.names.remove(String.valueOf(name));
            }
        }
    }
}
