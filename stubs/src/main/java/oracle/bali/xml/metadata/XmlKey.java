/*
 * Stand-in for the host IDE: the name of an XML element or attribute.
 */
package oracle.bali.xml.metadata;

public interface XmlKey
{
    String getNamespace();

    String getLocalName();
}
