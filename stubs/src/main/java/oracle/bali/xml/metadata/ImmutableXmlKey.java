/*
 * Stand-in for the host IDE: an XmlKey that can be used as a map key.
 */
package oracle.bali.xml.metadata;

public final class ImmutableXmlKey implements XmlKey
{
    private final String namespace;
    private final String localName;

    private ImmutableXmlKey(String namespace, String localName)
    {
        this.namespace = namespace;
        this.localName = localName;
    }

    public static XmlKey createElementKey(String namespace, String localName)
    {
        return new ImmutableXmlKey(namespace, localName);
    }

    public String getNamespace()
    {
        return namespace;
    }

    public String getLocalName()
    {
        return localName;
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof ImmutableXmlKey && toString().equals(other.toString());
    }

    @Override
    public int hashCode()
    {
        return toString().hashCode();
    }

    @Override
    public String toString()
    {
        return "{" + namespace + "}" + localName;
    }
}
