/*
 * Builds a tree of design-time Facelet elements from a stream of tag, text and EL callbacks, then
 * turns the root of that tree into a FaceletHandler. Callers usually reach it through a dynamic
 * proxy. invoke sets the thread's context class loader to this class's loader and dispatches by
 * method name. A stack holds the open elements; _resetFaceletElements puts a
 * CompositeFaceletElement at its bottom. Each pushed element is first attached as a child of the
 * current top. Buffered text is popped before any new tag, EL expression or end tag. After a
 * composition tag ends, the finished flag turns every later callback into a no-op.
 */
package oracle.jdevimpl.webapp.design.facelets.support;

import com.sun.facelets.FaceletHandler;
import com.sun.facelets.compiler.Compiler;
import com.sun.facelets.tag.Tag;
import com.sun.facelets.tag.TagAttribute;
import com.sun.facelets.tag.TagAttributes;
import com.sun.facelets.tag.TagDecorator;
import com.sun.facelets.tag.TagLibrary;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Stack;

import oracle.jdevimpl.webapp.design.facelets.support.compiler.CompositeFaceletElement;
import oracle.jdevimpl.webapp.design.facelets.support.compiler.FaceletCompositionTagElement;
import oracle.jdevimpl.webapp.design.facelets.support.compiler.FaceletELExpressionHandler;
import oracle.jdevimpl.webapp.design.facelets.support.compiler.FaceletElement;
import oracle.jdevimpl.webapp.design.facelets.support.compiler.FaceletTagElement;
import oracle.jdevimpl.webapp.design.facelets.support.compiler.FaceletTextElement;
import oracle.jdevimpl.webapp.design.facelets.support.compiler.RemoveElement;

/**
 * InvocationHandler implementing FaceletInterface.
 *
 */
public final class FaceletInterfaceHandler implements InvocationHandler, FaceletInterface
{
    //
    // public FaceletInterfaceHandler methods
    //
    public FaceletInterfaceHandler(Compiler compiler)
    {
        // Both the tag decorator and the tag library come from the compiler, so tags are
        // recognised against that compiler's libraries.
        tagDecorator = compiler.createTagDecorator();
        tagLibrary = compiler.createTagLibrary();
        namespaceManager = new HashMap<String, String>();
        faceletElements = new Stack<FaceletElement>();
        // Seeds the stack with the root composite that createFaceletHandler reads later.
        _resetFaceletElements();
    }

    public FaceletHandler createFaceletHandler()
    {
        // Reads the bottom of the stack rather than the top, so the whole tree is converted
        // whatever is still open. After a composition tag, that bottom is the fresh root that
        // holds the composition element.
        return faceletElements.get(0).createFaceletHandler();
    }

    //
    // InvocationHandler methods
    //
    public Object invoke(Object proxy, Method method, Object[] args)
    {
        String methodName = method.getName();

        //
        // Set Webapp ClassLoader.
        //
        Thread current_thread = Thread.currentThread();
        ClassLoader save_cl   = current_thread.getContextClassLoader();
        ClassLoader webapp_cl = getClass().getClassLoader();
        // Lookups such as DTEInterfaceManager.getDTEInterface() key on the context loader. With
        // this loader set, the reports and namespace lookups in startTag find the interface
        // registered for this class's loader.
        current_thread.setContextClassLoader(webapp_cl);
        try
        {
            //
            // Determine which method to invoke.
            //
            if ("startTag".equals(methodName))
            {
                // Arguments arrive as an Object array in the order the interface declares them.
                return startTag(args[0], (String) args[1],
                                (String) args[2], (String) args[3],
                                (String) args[4], (Collection<FaceletAttribute>) args[5]);
            }
            else if ("endTag".equals(methodName))
            {
                endTag((String) args[0], (String) args[1], (String) args[2]);
            }
            else if ("writeText".equals(methodName))
            {
                writeText((String) args[0]);
            }
            else if ("writeELExpression".equals(methodName))
            {
                writeELExpression((String) args[0], (String) args[1]);
            }
            else if ("hashCode".equals(methodName))
            {
                // hashCode, equals and toString are answered by this handler itself.
                return hashCode();
            }
            else if ("equals".equals(methodName))
            {
                return equals(args[0]);
            }
            else if ("toString".equals(methodName))
            {
                return toString();
            }
            // Void callbacks and any other method name return null.
            return null;
        }
        finally
        {
            // Restored in finally, so the caller's loader comes back even when a callback throws.
            current_thread.setContextClassLoader(save_cl);
        }
    }

    //
    // FaceletInterface methods
    //
    public boolean startTag(Object ref, String namespaceUri, String localName, String qName,
                            String nodeId, Collection<FaceletAttribute> attributes)
    {
        if (finished)
        {
            // Once finished, every tag is reported as accepted but ignored.
            return true;
        }

        //
        // Create a Tag instance.
        //
        int len = attributes.size();
        int i = 0;
        TagAttribute[] tagAttributeArray = new TagAttribute[len];
        for (FaceletAttribute attribute : attributes)
        {
            TagAttribute tagAttribute = _createDesignTimeTagAttribute(attribute);
            tagAttributeArray[i++] = tagAttribute;
        }
        TagAttributes tagAttributes = new TagAttributes(tagAttributeArray);
        // Built with a null location; the decorated tag, not orig, is used from here on.
        Tag orig = new Tag(null, namespaceUri, localName, qName, tagAttributes);
        Tag t= tagDecorator.decorate(orig);

        //
        // Determine if this a JSF Composition tag.
        //
        String [] qname = _determineQName(ref, t);
        t = _trimAttributes(t);

        if (_isComposition(qname[0], qname[1]))
        {
            //
            // Create JSF Composition tag (discard all previously collected elements).
            //

            _resetFaceletElements();
            // The reset discards everything gathered so far, so the composition element becomes
            // the only child of a new root.
            _pushFaceletElement(new FaceletCompositionTagElement(tagLibrary, qname[0], qname[1], t, nodeId));
        }
        else if (_isRemove(qname[0], qname[1]))
        {
            //
            // Create JSF Remove tag.
            //    We remove the buffered text and totally ignore this element.
            //
            _popFaceletTextElement();
            // Pushed without addChild, so this element and anything nested inside it never join
            // the tree reachable from the root. The matching endTag pops it.
            faceletElements.push(new RemoveElement());
        }
        else if (tagLibrary.containsTagHandler(qname[0], qname[1]))
        {
            //
            // Handle Tag.
            //
            _popFaceletTextElement();
            // A known tag closes any pending text, attaches under the current top and becomes the
            // new top.
            _pushFaceletElement(new FaceletTagElement(tagLibrary, qname[0], qname[1], t, nodeId));
        }
        else
        {
            // A tag from a known namespace that has no handler is reported as a missing tag;
            // anything else is reported as an unknown namespace. Nothing is pushed and false is
            // returned.
            if (tagLibrary.containsNamespace(qname[0]))
            {
                DTEInterfaceManager.getDTEInterface().reportCouldNotFindTag(qname[0], qname[1]);
            }
            else
            {
                DTEInterfaceManager.getDTEInterface().reportUnknownNamespace(qname[0], qname[1]);
            }
            return false;
        }
        return true;
    }

    public void endTag(String namespaceUri, String localName, String qName)
    {
        if (finished)
        {
            return;
        }

        // Text is popped first so the peek sees the element being closed.
        _popFaceletTextElement();
        FaceletElement faceletElement = _peekFaceletElement();
        // The composition element is left on the stack and later callbacks are ignored.
        if (faceletElement instanceof FaceletCompositionTagElement)
        {
            //
            // end of the composition: ignore the rest of the document
            //
            finished = true;
        }
        else
        {
            _popFaceletElement();
        }
    }

    /**
     * Buffers plain characters
     */
    public void writeText(String text)
    {
        if (finished)
        {
            return;
        }
        FaceletElement faceletElement = _peekFaceletElement();
        FaceletTextElement textElement;
        // Consecutive text calls append to one element: "a" then "b" produce a single text element
        // holding both.
        if (faceletElement instanceof FaceletTextElement)
        {
            textElement = (FaceletTextElement) faceletElement;
        }
        else
        {
            textElement = new FaceletTextElement();
            _pushFaceletElement(textElement);
        }
        textElement.writeText(text);
    }

    /**
     * Adds an EL expression handler to the current element.
     */
    public void writeELExpression(String fragment, String elExpression)
    {
        if (finished)
        {
            return;
        }
        _popFaceletTextElement();
        FaceletElement faceletElement = _peekFaceletElement();
        FaceletELExpressionHandler elExpressionElement = new FaceletELExpressionHandler(fragment, elExpression);
        // The EL handler is added as a child of the current element but is not pushed, so it never
        // becomes the top.
        faceletElement.addChild(elExpressionElement);
    }

    //
    // Private functions.
    //

    /**
      * Creates a design-time TagAttribute.
      */
    private TagAttribute _createDesignTimeTagAttribute(FaceletAttribute attribute)
    {
        try
        {
            // Looked up once by its five parameter types and cached for later attributes.
            if (tagAttributeConstructor == null)
            {
                Class<?>[] constructorArgs = new Class<?>[]
                {
                    String.class,     // namespace,
                    String.class,     // localName,
                    String.class,     // qname,
                    String.class,     // value,
                    Object.class      // valueAdapter
                };
                tagAttributeConstructor = TagAttribute.class.getConstructor(constructorArgs);
            }
            // A null namespace is passed as "". Any failure in the lookup or the call falls
            // through to null.
            return tagAttributeConstructor.newInstance(attribute.namespace == null ? "" : attribute.namespace,
                                                       attribute.localName, attribute.qName, attribute.value, attribute.valueAdapter);
        }
        catch (Throwable t)
        {
        }
        return null;
    }

    /**
     * Removes the jsfc attribute and the xmlns attributes of known
     * tag libraries. Returns a new Tag if necessary.
     */
    private Tag _trimAttributes(Tag tag)
    {
        // The jsfc attribute is removed first, then known xmlns attributes.
        Tag t = _trimJSFCAttribute(tag);
        t = _trimNSAttributes(t);
        return t;
    }

    /**
     * Removes the jsfc attribute if it exists in the Tag. Returns
     * a new Tag if necessary.
     */
    private Tag _trimJSFCAttribute(Tag tag)
    {
        TagAttribute attr = tag.getAttributes().get("jsfc");
        if (attr != null)
        {
            TagAttribute[] oa = tag.getAttributes().getAll();
            // The new array is one slot shorter, holding every attribute whose local name is not
            // jsfc.
            TagAttribute[] na = new TagAttribute[oa.length - 1];
            int p = 0;
            for (int i = 0; i < oa.length; i++)
            {
                if (!"jsfc".equals(oa[i].getLocalName()))
                {
                    na[p++] = oa[i];
                }
            }
            return new Tag(tag, new TagAttributes(na));
        }
        return tag;
    }

    /**
     * Removes any attributes with a name prefixed with xmlns
     * whose value is a namespace known to the tag library.
     * Returns a new Tag if needed.
     */
    private Tag _trimNSAttributes(Tag tag)
    {
        // quick check to see if we need to remove any
        TagAttribute[] attr = tag.getAttributes().getAll();
        // Bitmask with bit i set for each attribute to drop. For example, [xmlns:h holding a
        // library namespace, id] gives remove = 1, and only id is kept.
        int remove = 0;
        for (int i = 0; i < attr.length; i++)
        {
            // The prefix test matches both a bare xmlns and xmlns:prefix names.
            if (attr[i].getQName().startsWith("xmlns"))
            {
                if (tagLibrary.containsNamespace(attr[i].getValue()))
                {
                    remove |= 1 << i;
                }
            }
        }
        // now, remove, if necessary
        if (remove == 0)
        {
            // When nothing matches, the same Tag instance is returned.
            return tag;
        }
        ArrayList<TagAttribute> attrList = new ArrayList<TagAttribute>(attr.length);
        int p = 0;
        for (int i = 0; i < attr.length; i++)
        {
            p = 1 << i;
            // A clear bit means the attribute is kept.
            if ((p & remove) != p)
            {
                attrList.add(attr[i]);
            }
        }
        attr = attrList.toArray(new TagAttribute[attrList.size()]);
        return new Tag(tag.getLocation(), tag.getNamespace(), tag.getLocalName(), tag
            .getQName(), new TagAttributes(attr));
    }

    /**
     * Returns if a given tag is the remove tag.
     */
    protected static boolean _isRemove(String ns, String name)
    {
        return "http://java.sun.com/jsf/facelets".equals(ns) && "remove".equals(name);
    }

    /**
     * Returns if a given tag is the jsf composition tag.
     */
    protected static boolean _isComposition(String ns, String name)
    {
        // Both composition and component count as the start of a composition.
        return "http://java.sun.com/jsf/facelets".equals(ns)
               && ("composition".equals(name) || "component".equals(name));
    }

    /**
     * Returns an array with the tag's namespace and local name.
     * The QName is determined from the jsfc attribute in Facelets
     * or the tag's namespace and localName if it does not exist.
     */
    private String[] _determineQName(Object ref, Tag tag)
    {
        TagAttribute attr = tag.getAttributes().get("jsfc");
        if (attr != null)
        {
            String value = attr.getValue();
            // For jsfc="h:inputText", c is 1: the prefix "h" is resolved through the DTE interface
            // and the local name is "inputText".
            int c = value.indexOf(':');
            String namespace;
            String localName;

            if (c == -1)
            {
                //
                // Use the namespace specified by xmlns=""
                //
                namespace = namespaceManager.get(""); // NOTRANS
                namespace = DTEInterfaceManager.getDTEInterface().findNamespace(ref, "");
                // Without a colon, the whole value is the local name and the namespace comes from
                // the empty, default prefix.
                localName = value;
            }
            else
            {
                //
                // Locate the namespace associated with the specified prefix.
                //
                String prefix = value.substring(0, c);
                namespace = DTEInterfaceManager.getDTEInterface().findNamespace(ref, prefix);
                if (namespace == null)
                {
                    //
                    // Namespace prefix is not defined!
                    //
                    String tagMessage = "<" + tag.getQName() + ' ' + attr.getQName() + "=\"" + attr.getValue() + "\">";
                    DTEInterfaceManager.getDTEInterface().reportNoNamespaceForPrefix(tagMessage, prefix);
                    // An unresolved prefix is reported, and the tag's own namespace and local name
                    // are used instead.
                    return new String[] {tag.getNamespace(), tag.getLocalName()};
                }
                localName = value.substring(c + 1);
            }
            return new String[] { namespace, localName };
        }
        // Without jsfc, the tag's own namespace and local name are returned.
        return new String[] { tag.getNamespace(), tag.getLocalName() };
    }

    private void _pushFaceletElement(FaceletElement faceletElement)
    {
        // The first element pushed onto an empty stack has no parent to attach to.
        if (!faceletElements.isEmpty())
        {
            faceletElements.peek().addChild(faceletElement);
        }
        faceletElements.push(faceletElement);
    }

    private FaceletElement _peekFaceletElement()
    {
        return faceletElements.peek();
    }

    private FaceletElement _popFaceletElement()
    {
        return faceletElements.pop();
    }

    private void _popFaceletTextElement()
    {
        for (;;)
        {
            // Pops only text elements on top and stops at the first non-text element. The popped
            // text stays in the tree because it was attached when it was pushed.
            FaceletElement faceletElement = _peekFaceletElement();
            if (!(faceletElement instanceof FaceletTextElement))
            {
                break;
            }
            _popFaceletElement();
        }
    }

    private void _resetFaceletElements()
    {
        faceletElements.clear();
        // The stack is empty after clear, so the new root is not attached to anything.
        _pushFaceletElement(new CompositeFaceletElement());
    }

    //
    // Instance variables.
    //

    private final TagDecorator       tagDecorator;
    private final TagLibrary         tagLibrary;
    private final HashMap<String, String> namespaceManager;
    private final Stack<FaceletElement> faceletElements;
    /**
     * Set only by endTag, and never cleared.
     */
    private boolean                  finished;

    //
    // Cached constructor for designTimeTagAttribute.
    //
    private Constructor<TagAttribute> tagAttributeConstructor;
}
