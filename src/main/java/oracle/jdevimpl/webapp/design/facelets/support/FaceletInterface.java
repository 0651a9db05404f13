package oracle.jdevimpl.webapp.design.facelets.support;

import java.util.Collection;

/**
 * Interface implemented by clients of the compiler API.
 *
 *
 */
public interface FaceletInterface
{
    //
    // FaceletAttribute
    //

    /**
     * Utility class used to hold parsed attributes.
     */
    static class FaceletAttribute
    {
        public final String namespace;
        public final String localName;
        public final String qName;
        public final String value;
        public final Object valueAdapter;

        public FaceletAttribute(String namespace, String localName, String qName,
                                String value, Object valueAdapter)
        {
            this.namespace = namespace;
            this.localName    = localName;
            this.qName        = qName;
            this.value        = value;
            this.valueAdapter = valueAdapter;
        }
    }

    /**
     * Start of an XML tag.
     */
    boolean startTag(Object ref, String namespaceUri, String localName, String qName,
                            String nodeId, Collection<FaceletAttribute> attributes);


    void endTag(String namespaceUri, String localName, String qName);

    void writeText(String text);

    void writeELExpression(String fragment, String elExpression);


    /**
     * Attribute name used to attach the interface.
     */
    String ATTRIBUTE_NAME = "DesignTimeFacelets.FaceletInterface";
}
