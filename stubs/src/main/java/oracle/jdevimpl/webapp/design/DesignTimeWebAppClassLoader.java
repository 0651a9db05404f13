/*
 * Stand-in for the host IDE: the class loader of a design-time web app. Child first over the web
 * app's classes and jars; shares with the IDE the JDK, the servlet and EL APIs, the host's own
 * types and the classes registered to load; defines in itself, from the add-in's bytes, the
 * add-in classes registered with their add-in and the replacements of the web app's classes.
 */
package oracle.jdevimpl.webapp.design;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.SimpleRemapper;

public class DesignTimeWebAppClassLoader extends URLClassLoader
{
    private static final Set<String> SHARED = Collections.synchronizedSet(new HashSet<String>());
    private static final Map<String, String> FROM_ADDIN = new ConcurrentHashMap<String, String>();
    private static final Set<String> SUPPRESSED = Collections.synchronizedSet(new HashSet<String>());

    private final Map<String, String> replacements = new ConcurrentHashMap<String, String>();
    private final ClassLoader jdk = ClassLoader.getSystemClassLoader().getParent();

    public DesignTimeWebAppClassLoader(URL[] urls, ClassLoader ide)
    {
        super(urls, ide);
    }

    public static void registerClassToLoad(String name)
    {
        SHARED.add(name);
    }

    public static void registerClassToLoad(String name, String addinClass)
    {
        FROM_ADDIN.put(name, addinClass);
    }

    public static void registerClassToSuppress(String name)
    {
        SUPPRESSED.add(name);
    }

    public void registerClassReplacement(String original, String replacement)
    {
        replacements.put(original, replacement);
    }

    private static boolean isShared(String name)
    {
        return SHARED.contains(name) || name.startsWith("java.") ||
            name.startsWith("javax.servlet.") || name.startsWith("javax.el.") ||
            name.startsWith("javax.ide.") || (name.startsWith("oracle.") &&
            !name.startsWith("oracle.jdevimpl.webapp.design.facelets."));
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException
    {
        synchronized (getClassLoadingLock(name))
        {
            Class<?> c = findLoadedClass(name);
            if (c == null)
            {
                if (isShared(name))
                {
                    c = getParent().loadClass(name);
                }
                else if (replacements.containsKey(name))
                {
                    c = defineReplacement(name, replacements.get(name));
                }
                else if (FROM_ADDIN.containsKey(name))
                {
                    c = define(name, addinBytes(name, FROM_ADDIN.get(name)),
                        new HashMap<String, String>());
                }
                else
                {
                    c = loadOwnClass(name);
                }
            }
            if (resolve)
            {
                resolveClass(c);
            }
            return c;
        }
    }

    private Class<?> loadOwnClass(String name) throws ClassNotFoundException
    {
        try
        {
            return jdk.loadClass(name);
        }
        catch (ClassNotFoundException e)
        {
            try
            {
                return findClass(name);
            }
            catch (ClassNotFoundException notOwn)
            {
                if (SUPPRESSED.contains(name))
                {
                    throw notOwn;
                }
                return getParent().loadClass(name);
            }
        }
    }

    /**
     * The replacement's bytes under the original's name. Where the replacement extends the
     * original, the original's own bytes stay its superclass, under the name original$Original.
     */
    private Class<?> defineReplacement(String original, String replacement)
        throws ClassNotFoundException
    {
        InputStream bytes = addinBytes(replacement, null);
        Map<String, String> mapping = new HashMap<String, String>();
        mapping.put(internalName(replacement), internalName(original));
        try
        {
            ClassReader reader = new ClassReader(bytes);
            if (reader.getSuperName().equals(internalName(original)))
            {
                String hidden = original + "$Original";
                mapping.put(internalName(original), internalName(hidden));
                URL originalClass = findResource(internalName(original) + ".class");
                if (originalClass == null)
                {
                    throw new ClassNotFoundException(original);
                }
                define(hidden, originalClass.openStream(),
                    Collections.singletonMap(internalName(original), internalName(hidden)));
            }
            return define(original, reader, mapping);
        }
        catch (IOException e)
        {
            throw new ClassNotFoundException(replacement, e);
        }
    }

    private InputStream addinBytes(String name, String addinClass) throws ClassNotFoundException
    {
        ClassLoader addin = addinClass == null ? getParent() :
            Class.forName(addinClass, false, getParent()).getClassLoader();
        InputStream in = addin.getResourceAsStream(internalName(name) + ".class");
        if (in == null)
        {
            throw new ClassNotFoundException(name);
        }
        return in;
    }

    private Class<?> define(String name, InputStream in, Map<String, String> mapping)
        throws ClassNotFoundException
    {
        try
        {
            try
            {
                return define(name, new ClassReader(in), mapping);
            }
            finally
            {
                in.close();
            }
        }
        catch (IOException e)
        {
            throw new ClassNotFoundException(name, e);
        }
    }

    private Class<?> define(String name, ClassReader reader, Map<String, String> mapping)
    {
        ClassWriter writer = new ClassWriter(0);
        reader.accept(new ClassRemapper(writer, new SimpleRemapper(mapping)), 0);
        byte[] bytes = writer.toByteArray();
        return defineClass(name, bytes, 0, bytes.length);
    }

    private static String internalName(String name)
    {
        return name.replace('.', '/');
    }

    @Override
    public URL getResource(String name)
    {
        URL url = findResource(name);
        return url != null ? url : getParent().getResource(name);
    }

    @Override
    public Enumeration<URL> getResources(String name) throws IOException
    {
        List<URL> urls = Collections.list(findResources(name));
        urls.addAll(Collections.list(getParent().getResources(name)));
        return Collections.enumeration(urls);
    }
}
