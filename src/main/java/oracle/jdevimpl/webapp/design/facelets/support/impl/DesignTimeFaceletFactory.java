/*
 * Builds `DesignTimeFacelet` instances by compiling the file at a URL, either as a page or as an
 * include. All paths are anchored at the base URL that the resolver gives for "/". That base URL
 * is also stripped from each file's path to form the alias handed to the compiler.
 */
package oracle.jdevimpl.webapp.design.facelets.support.impl;

import com.sun.facelets.Facelet;
import com.sun.facelets.FaceletException;
import com.sun.facelets.FaceletFactory;
import com.sun.facelets.FaceletHandler;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.regex.Pattern;

import javax.el.ELException;
import javax.faces.FacesException;

import oracle.jdevimpl.webapp.design.facelets.support.compiler.DesignTimeFaceletCompiler;

@SuppressWarnings({"PublicMethodWithoutLogging"})
public final class DesignTimeFaceletFactory extends FaceletFactory {

    private final DesignTimeFaceletCompiler compiler;

    private final DesignTimeResourceResolver resolver;

    // Caches only the URI-to-URL resolution; facelets themselves are not cached and are compiled
    // on every request.
    private final HashMap<String, URL> relativeLocations;

    private final URL baseUrl;

    public DesignTimeFaceletFactory(DesignTimeFaceletCompiler compiler, DesignTimeResourceResolver resolver) {
        this.compiler = compiler;
        this.resolver = resolver;
        this.relativeLocations = new HashMap<String, URL>();
        this.baseUrl = resolver.resolveUrl("/");
    }


    public Facelet getFacelet(String uri) throws IOException,
                                                 FaceletException,
                                                 FacesException, ELException {
        // A repeated URI skips resolution but still produces a newly compiled facelet.
        URL url = this.relativeLocations.get(uri);
        if (url == null) {
            url = resolveURL(this.baseUrl, uri);
            this.relativeLocations.put(uri, url);
        }
        return createFacelet(url, false);
    }

    @SuppressWarnings({"PublicMethodWithoutLogging"})
    DesignTimeFacelet includeFacelet(URL url) throws IOException,
                                                     FaceletException,
                                                     FacesException, ELException {
        return createFacelet(url, true);
    }

    URL resolveURL(URL source, String path) throws IOException {
        if (path.startsWith("/")) {
            return new URL(this.baseUrl, path.substring(1));
        } else {
            return new URL(source, path);
        }
    }

    private DesignTimeFacelet createFacelet(URL url, boolean include) throws IOException,
                                                                             FaceletException,
                                                                             FacesException, ELException {
        // `Pattern.quote` makes the base path match literally; e.g. base file "/app/" and URL file
        // "/app/pages/x.xhtml" give alias "/pages/x.xhtml".
        String alias = "/" + url.getFile().replaceFirst(Pattern.quote(this.baseUrl.getFile()), "");
        FaceletHandler h;
        if (include)
            h = this.compiler.compileInclude(url, alias);
        else
            h = this.compiler.compile(url, alias);
        // Each facelet receives its own expression factory from the compiler.
        return new DesignTimeFacelet(this, this.compiler.createExpressionFactory(), url, alias, h);
    }


}
