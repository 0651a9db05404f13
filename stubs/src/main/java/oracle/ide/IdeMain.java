/*
 * Stand-in for the host IDE: its start. Starts the add-ins named in the extension manifests on the
 * class path, opens the project of a web root, renders one page in the design-time engine, prints
 * its design-time HTML to stdout (the IDE's messages go to stderr), and closes the project.
 */
package oracle.ide;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.ide.model.Project;
import oracle.jdevimpl.webapp.design.DesignTimeEngine;
import oracle.jdevimpl.webapp.design.DesignTimeUtil;

import org.w3c.dom.NodeList;

public final class IdeMain
{
    private static final Set<String> STARTED = new HashSet<String>();

    private IdeMain() {}

    public static void main(String[] args) throws Exception
    {
        if (args.length < 2)
        {
            System.err.println("usage: IdeMain <web root> <page> [<library folder>]");
            System.exit(2);
        }
        Logger.getLogger("").setLevel(Level.WARNING);
        startAddins(IdeMain.class.getClassLoader());
        Project project = openProject(new File(args[0]),
            new File(args.length > 2 ? args[2] : "target/webapp-lib"));
        try
        {
            System.out.print(DesignTimeEngine.getInstance().renderPage(project,
                new File(project.getWebRoot(), args[1]).toURI().toURL()));
        }
        finally
        {
            DesignTimeUtil.closeProject(project);
        }
    }

    /**
     * Initializes, once each, the add-ins that the class path's META-INF/extension.xml name.
     */
    public static synchronized void startAddins(ClassLoader loader) throws Exception
    {
        for (URL manifest : Collections.list(loader.getResources("META-INF/extension.xml")))
        {
            NodeList addins = DocumentBuilderFactory.newInstance().newDocumentBuilder().
                parse(manifest.toString()).getElementsByTagName("addin");
            for (int i = 0; i < addins.getLength(); i++)
            {
                String name = addins.item(i).getTextContent().trim();
                if (STARTED.add(name))
                {
                    ((Addin)Class.forName(name, true, loader).newInstance()).initialize();
                }
            }
        }
    }

    /**
     * The project of the web root, whose libraries are the jars of the library folder.
     */
    public static Project openProject(File webRoot, File libraryFolder)
    {
        List<File> libraries = new ArrayList<File>();
        File[] jars = libraryFolder.listFiles();
        for (int i = 0; jars != null && i < jars.length; i++)
        {
            if (jars[i].getName().endsWith(".jar"))
            {
                libraries.add(jars[i]);
            }
        }
        return new Project(webRoot, libraries);
    }
}
