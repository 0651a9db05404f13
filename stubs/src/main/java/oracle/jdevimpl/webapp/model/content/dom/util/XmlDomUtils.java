/*
 * Stand-in for the host IDE: DOM helpers.
 */
package oracle.jdevimpl.webapp.model.content.dom.util;

import org.w3c.dom.Node;

public final class XmlDomUtils
{
    private XmlDomUtils() {}

    /** The name as written in the source, with its prefix. */
    public static String getQualifiedName(Node node)
    {
        return node.getNodeName();
    }
}
