/*
 * Stand-in for the host IDE: the context of a tag rendered by a DesignTimeTagRenderer through a
 * TagRenderInterface, with the filters that may swap in another context.
 */
package oracle.jdevimpl.webapp.design.renderer.context;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.bali.xml.metadata.ImmutableXmlKey;
import oracle.jdevimpl.webapp.design.DesignTimeDocumentContext;
import oracle.jdevimpl.webapp.design.DesignTimeRenderer;
import oracle.jdevimpl.webapp.design.renderer.DesignTimeTagRenderer;
import oracle.jdevimpl.webapp.design.renderer.TagRenderInterface;
import oracle.jdevimpl.webapp.design.renderer.context.filters.SubstituteRenderContextFilter;
import oracle.jdevimpl.webapp.design.renderer.el.valueadapters.UserTextValueAdapter;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class RendererRenderContext extends RenderContext
{
    private final Node actionNode;
    private final List<SubstituteRenderContextFilter> filters =
        new ArrayList<SubstituteRenderContextFilter>();

    public RendererRenderContext(DesignTimeTagRenderer renderer, Node node)
    {
        this(renderer, node, ContextType.TAG, renderer, node, 0);
    }

    public RendererRenderContext(DesignTimeRenderer sourceRenderer, Node sourceNode,
        ContextType contextType, DesignTimeTagRenderer actionRenderer, Node actionNode,
        int actionLevel)
    {
        super(sourceNode, actionRenderer);
        this.actionNode = actionNode;
    }

    @Override
    public Node getActionNode()
    {
        return actionNode;
    }

    public void addFilter(SubstituteRenderContextFilter filter)
    {
        filters.add(filter);
    }

    /**
     * This context, or the substitute that the first filter refusing it makes.
     */
    public RenderContext filter(DesignTimeDocumentContext docContext, HttpServletRequest request)
    {
        for (SubstituteRenderContextFilter filter : filters)
        {
            RenderContext substitute = filter.filter(docContext, this, request);
            if (substitute != this)
            {
                return substitute;
            }
        }
        return this;
    }

    /**
     * Drives the TagRenderInterface: the tag, its attributes but the namespace declarations, the
     * tag's rendering, its release.
     */
    @Override
    public RenderResult render(DesignTimeDocumentContext docContext, HttpServletRequest request,
        HttpServletResponse response)
    {
        TagRenderInterface tagRenderInterface =
            DesignTimeTagRenderer.getTagRenderInterface(docContext, request);
        Object tag = tagRenderInterface.initializeTag(docContext, this, request, response);
        try
        {
            NamedNodeMap attributes = getActionNode().getAttributes();
            for (int i = 0; i < attributes.getLength(); i++)
            {
                Attr attr = (Attr)attributes.item(i);
                if (!"http://www.w3.org/2000/xmlns/".equals(attr.getNamespaceURI()))
                {
                    tagRenderInterface.setAttributeOnTag(docContext, this,
                        ImmutableXmlKey.createElementKey(attr.getNamespaceURI(), attr.getLocalName()),
                        attr.getValue(), UserTextValueAdapter.INSTANCE(null), request, tag);
                }
            }
            return tagRenderInterface.renderTag(docContext, this, request, response, tag);
        }
        finally
        {
            tagRenderInterface.releaseTag(docContext, this, request, response, tag);
        }
    }
}
