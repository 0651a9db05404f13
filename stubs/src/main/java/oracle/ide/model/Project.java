/*
 * Stand-in for the host IDE: a web project, with its web root, its libraries, and what its
 * WEB-INF/web.xml declares.
 */
package oracle.ide.model;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Project
{
    private final File webRoot;
    private final List<File> libraries;

    public Project(File webRoot, List<File> libraries)
    {
        this.webRoot = webRoot.getAbsoluteFile();
        this.libraries = libraries;
    }

    public File getWebRoot()
    {
        return webRoot;
    }

    public List<File> getLibraries()
    {
        return libraries;
    }

    /**
     * The web root's file at the given path, parsed; null when it is missing or unreadable.
     */
    public Document readXml(String path)
    {
        File file = new File(webRoot, path);
        try
        {
            return file.isFile() ?
                DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file) : null;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * For each element of web.xml with the given name, the text of its two named children.
     */
    public Map<String, String> getWebXmlPairs(String element, String key, String value)
    {
        Map<String, String> pairs = new LinkedHashMap<String, String>();
        Document webXml = readXml("WEB-INF/web.xml");
        NodeList nodes = webXml == null ? null : webXml.getElementsByTagName(element);
        for (int i = 0; nodes != null && i < nodes.getLength(); i++)
        {
            Element e = (Element)nodes.item(i);
            pairs.put(getText(e, key), getText(e, value));
        }
        return pairs;
    }

    private static String getText(Element parent, String child)
    {
        NodeList nodes = parent.getElementsByTagName(child);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }
}
