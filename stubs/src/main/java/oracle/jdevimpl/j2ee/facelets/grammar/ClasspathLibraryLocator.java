/*
 * Stand-in for the host IDE: finds resources by folder and suffix in the jars and folders of a
 * class loader, such as the tag libraries under META-INF/.
 */
package oracle.jdevimpl.j2ee.facelets.grammar;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collection;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public final class ClasspathLibraryLocator
{
    private ClasspathLibraryLocator() {}

    public static void search(ClassLoader loader, String prefix, String suffix,
        Collection<URL> found) throws IOException
    {
        if (!(loader instanceof URLClassLoader))
        {
            return;
        }
        for (URL url : ((URLClassLoader)loader).getURLs())
        {
            File file = new File(url.getPath());
            if (file.isDirectory())
            {
                File[] files = new File(file, prefix).listFiles();
                for (int i = 0; files != null && i < files.length; i++)
                {
                    if (files[i].getName().endsWith(suffix))
                    {
                        found.add(files[i].toURI().toURL());
                    }
                }
            }
            else if (file.isFile())
            {
                JarFile jar = new JarFile(file);
                try
                {
                    for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();)
                    {
                        String name = e.nextElement().getName();
                        if (name.startsWith(prefix) && name.endsWith(suffix) &&
                            name.indexOf('/', prefix.length()) < 0)
                        {
                            found.add(new URL("jar:" + file.toURI() + "!/" + name));
                        }
                    }
                }
                finally
                {
                    jar.close();
                }
            }
        }
    }
}
