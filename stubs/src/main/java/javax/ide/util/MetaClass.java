/*
 * Stand-in for the host IDE: a class named by its loader and name, loaded and instantiated only
 * when the IDE needs it.
 */
package javax.ide.util;

public final class MetaClass
{
    private final ClassLoader classLoader;
    private final String className;

    public MetaClass(ClassLoader classLoader, String className)
    {
        this.classLoader = classLoader;
        this.className = className;
    }

    public Object newInstance() throws Exception
    {
        return Class.forName(className, true, classLoader).getDeclaredConstructor().newInstance();
    }
}
