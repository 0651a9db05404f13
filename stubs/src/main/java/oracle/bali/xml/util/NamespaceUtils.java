/*
 * Stand-in for the host IDE: the namespace prefixes declared around a DOM node.
 */
package oracle.bali.xml.util;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class NamespaceUtils
{
    private NamespaceUtils() {}

    /**
     * Prefix to namespace, "" for the default namespace; the nearest declaration wins.
     */
    public static Map<String, String> getPrefixesInScope(Node node)
    {
        Map<String, String> prefixes = new HashMap<String, String>();
        for (Node n = node; n != null; n = n.getParentNode())
        {
            NamedNodeMap attributes = n.getAttributes();
            for (int i = 0; attributes != null && i < attributes.getLength(); i++)
            {
                Attr attr = (Attr)attributes.item(i);
                String name = attr.getName();
                if (name.equals("xmlns") || name.startsWith("xmlns:"))
                {
                    String prefix = name.length() > 5 ? name.substring(6) : "";
                    if (!prefixes.containsKey(prefix))
                    {
                        prefixes.put(prefix, attr.getValue());
                    }
                }
            }
        }
        return prefixes;
    }
}
