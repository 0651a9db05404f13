/*
 * Stand-in for the host IDE: the design-time engine's state for one document being rendered.
 */
package oracle.jdevimpl.webapp.design;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import javax.servlet.http.HttpServletRequest;

import oracle.bali.xml.metadata.XmlKey;
import oracle.ide.Context;
import oracle.jdevimpl.webapp.design.renderer.context.RenderContext;

public class DesignTimeDocumentContext
{
    public static final String MAIN_DESIGN_TIME_DOCUMENT_CONTEXT =
        "MAIN_DESIGN_TIME_DOCUMENT_CONTEXT";

    private final Context ideNodeContext;
    private final Map<XmlKey, String> rendererClasses = new HashMap<XmlKey, String>();
    private final Map<XmlKey, DesignTimeRenderer> renderers = new HashMap<XmlKey, DesignTimeRenderer>();
    private final Map<String, Object> configurationAttributes = new HashMap<String, Object>();
    private final Map<String, Object> attributes = new HashMap<String, Object>();
    private final Stack<RenderContext> renderContexts = new Stack<RenderContext>();

    public DesignTimeDocumentContext(Context ideNodeContext)
    {
        this.ideNodeContext = ideNodeContext;
    }

    public Context getIdeNodeContext()
    {
        return ideNodeContext;
    }

    public void addRenderer(XmlKey key, String className)
    {
        rendererClasses.put(key, className);
    }

    /**
     * The renderer registered for the key, made once; null when none is.
     */
    public DesignTimeRenderer getRenderer(XmlKey key) throws Exception
    {
        String className = rendererClasses.get(key);
        if (className != null && !renderers.containsKey(key))
        {
            renderers.put(key, (DesignTimeRenderer)Class.forName(className).newInstance());
        }
        return renderers.get(key);
    }

    public void setConfigurationAttribute(String name, Object value)
    {
        configurationAttributes.put(name, value);
    }

    public Object getConfigurationAttribute(String name)
    {
        return configurationAttributes.get(name);
    }

    /**
     * The context of the page the request renders; this one when the request has none.
     */
    public DesignTimeDocumentContext getMainDesignTimeDocumentContext(HttpServletRequest request)
    {
        Object main = request.getAttribute(MAIN_DESIGN_TIME_DOCUMENT_CONTEXT);
        return main == null ? this : (DesignTimeDocumentContext)main;
    }

    public Object getAttribute(String name)
    {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value)
    {
        attributes.put(name, value);
    }

    public void pushRenderContext(RenderContext renderContext)
    {
        renderContexts.push(renderContext);
    }

    public RenderContext popRenderContext()
    {
        return renderContexts.pop();
    }
}
