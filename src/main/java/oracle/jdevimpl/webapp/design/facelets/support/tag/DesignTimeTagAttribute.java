/*
 * Holds one attribute of a tag: its namespace, names, raw text and whether that text contains no
 * EL, and turns the text into typed values when asked. Literal text is returned as is or converted
 * with the expression factory's coerceToType. Other text goes through getValueExpression, where
 * the IDE's design-time interface builds the expression using the value adapter, and the
 * expression is then evaluated against the FaceletContext. Method expressions are built by the
 * context's ordinary expression factory instead. Other exceptions are rethrown as FaceletException
 * with toString at the start of the message, so the location and the attribute text appear in the
 * error.
 */
package oracle.jdevimpl.webapp.design.facelets.support.tag;

import com.sun.facelets.FaceletContext;
import com.sun.facelets.FaceletException;
import com.sun.facelets.el.ELText;
import com.sun.facelets.tag.Location;

import javax.el.MethodExpression;
import javax.el.ValueExpression;

import oracle.jdevimpl.webapp.design.facelets.support.DTEInterfaceManager;

/**
 * Replaces the final class com.sun.facelets.tag.TagAttribute in the
 * design-time web app, whose class loader defines it under that name. Its
 * value expressions are made by the IDE with the attribute's value adapter,
 * so that a value that cannot be had at design time still shows.
 */
public final class DesignTimeTagAttribute {

    private final Location location;

    private final String namespace;

    private final String localName;

    private final String qName;

    private final String value;

    /**
     * Null when built with the location constructor; otherwise passed unchanged to the design-time
     * interface each time a value expression is made.
     */
    private final Object valueAdapter;

    /**
     * Computed once in the constructor, so every getter takes the same branch for the life of the
     * attribute.
     */
    private final boolean literal;

    public DesignTimeTagAttribute(Location location, String namespace, String localName,
                                  String qName, String value) {
        this(location, namespace, localName, qName, value, null);
    }

    public DesignTimeTagAttribute(String namespace, String localName, String qName,
                                  String value, Object valueAdapter) {
        // No location is kept, so toString prints only the name and value.
        this(null, namespace, localName, qName, value, valueAdapter);
    }

    private DesignTimeTagAttribute(Location location, String namespace, String localName,
                                   String qName, String value, Object valueAdapter) {
        this.location = location;
        this.namespace = namespace;
        this.localName = localName;
        this.qName = qName;
        this.value = value;
        this.valueAdapter = valueAdapter;
        this.literal = ELText.isLiteral(value);
    }

    public boolean getBoolean(FaceletContext ctx) {
        if (this.literal) {
            // Boolean.valueOf gives true only for "true" in any letter case; other literal text
            // such as "yes" gives false without an error.
            return Boolean.valueOf(this.value).booleanValue();
        }
        // A null or non-Boolean result counts as false.
        return Boolean.TRUE.equals(getObject(ctx, Boolean.class));
    }

    public int getInt(FaceletContext ctx) {
        if (this.literal) {
            // Literal text that is not a whole number, such as "1.5", throws NumberFormatException
            // directly rather than a FaceletException.
            return Integer.parseInt(this.value);
        }
        return ((Number) getObject(ctx, Integer.class)).intValue();
    }

    public String getLocalName() {
        return this.localName;
    }

    public Location getLocation() {
        return this.location;
    }

    public MethodExpression getMethodExpression(FaceletContext ctx, Class type, Class[] paramTypes) {
        try {
            return ctx.getExpressionFactory().createMethodExpression(ctx, this.value, type, paramTypes);
        } catch (Exception e) {
            throw new FaceletException(this + " " + e.getMessage(), e);
        }
    }

    public String getNamespace() {
        return this.namespace;
    }

    public Object getObject(FaceletContext ctx) {
        return getObject(ctx, Object.class);
    }

    public String getQName() {
        return this.qName;
    }

    public String getValue() {
        return this.value;
    }

    public String getValue(FaceletContext ctx) {
        if (this.literal) {
            return this.value;
        }
        return (String) getObject(ctx, String.class);
    }

    public Object getObject(FaceletContext ctx, Class type) {
        try {
            if (this.literal) {
                // For String or Object the raw text is returned without coercion. For another type
                // the text is coerced: for example "5" with Integer.class gives 5.
                return String.class.equals(type) || Object.class.equals(type)
                       ? this.value : ctx.getExpressionFactory().coerceToType(this.value, type);
            }
            return getValueExpression(ctx, type).getValue(ctx);
        } catch (FaceletException e) {
            // Rethrown as is, so the exception already built by getValueExpression is not wrapped
            // a second time.
            throw e;
        } catch (Exception e) {
            throw new FaceletException(this + " " + e.getMessage(), e);
        }
    }

    public ValueExpression getValueExpression(FaceletContext ctx, Class type) {
        try {
            return DTEInterfaceManager.getDTEInterface().createValueExpression(ctx, this.value, type,
                                                                               this.valueAdapter);
        } catch (Exception e) {
            throw new FaceletException(this + " " + e.getMessage(), e);
        }
    }

    public boolean isLiteral() {
        return this.literal;
    }

    public String toString() {
        // Example: with no location, qName "h:value" and value "#{x}", the result is
        // h:value="#{x}".
        return (this.location == null ? "" : this.location + " ") + this.qName + "=\"" + this.value + "\"";
    }
}
