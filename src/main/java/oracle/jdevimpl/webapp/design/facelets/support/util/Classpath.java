package oracle.jdevimpl.webapp.design.facelets.support.util;

import java.io.IOException;
import java.net.URL;

import oracle.jdevimpl.webapp.design.facelets.support.DTEInterfaceManager;

/**
 * Replaces com.sun.facelets.util.Classpath in the design-time web app: the
 * resources are searched for by the IDE.
 */
public final class Classpath {

    public Classpath() {
        super();
    }

    public static URL[] search(String prefix, String suffix) throws IOException {
        return search(Thread.currentThread().getContextClassLoader(), prefix, suffix);
    }

    public static URL[] search(ClassLoader cl, String prefix, String suffix) throws IOException {
        return DTEInterfaceManager.getDTEInterface().search(cl, prefix, suffix);
    }
}
