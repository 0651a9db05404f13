package oracle.jdevimpl.webapp.design.facelets.support.impl;

import com.sun.facelets.impl.ResourceResolver;

import java.net.MalformedURLException;
import java.net.URL;

import javax.faces.FacesException;
import javax.faces.context.FacesContext;

/**
 * Resolves the paths of the design-time web app through the current
 * ExternalContext, so that "/" is the web root.
 */
public final class DesignTimeResourceResolver implements ResourceResolver {

    public URL resolveUrl(String path) {
        try {
            return FacesContext.getCurrentInstance().getExternalContext().getResource(path);
        } catch (MalformedURLException e) {
            throw new FacesException(e);
        }
    }
}
