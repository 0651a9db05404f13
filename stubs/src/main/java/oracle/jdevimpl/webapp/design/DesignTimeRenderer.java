/*
 * Stand-in for the host IDE's design-time renderer: the walk of a page's DOM. Tags go to their
 * renderer, markup and text to the text render interface of the request, or straight to the
 * response when the request has none.
 */
package oracle.jdevimpl.webapp.design;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.bali.xml.metadata.ImmutableXmlKey;
import oracle.jdevimpl.webapp.design.renderer.TagRenderInterface;
import oracle.jdevimpl.webapp.design.renderer.context.ELExpressionRenderContext;
import oracle.jdevimpl.webapp.design.renderer.context.RenderContext;
import oracle.jdevimpl.webapp.design.renderer.context.RenderContext.RenderResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class DesignTimeRenderer
{
    private static final String XHTML = "http://www.w3.org/1999/xhtml";
    private static final String EXPRESSION_NAMESPACE = "http://xmlns.oracle.com/jdev/webapp/facelets";
    private static final Pattern EXPRESSION = Pattern.compile("[$#]\\{[^}]*\\}");

    public static String getExecutedURI(HttpServletRequest request)
    {
        return request.getRequestURI();
    }

    /**
     * Renders what the render context stands for; FALLBACK lets the walk render it as template text.
     */
    public RenderResult render(DesignTimeDocumentContext docContext, RenderContext renderContext,
        HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        return RenderResult.FALLBACK;
    }

    /**
     * Parses the document at the URL, configures the request again, and walks the document.
     */
    public static void render(DesignTimeDocumentContext docContext, URL url,
        HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        InputStream in = url.openStream();
        Node document;
        try
        {
            document = factory.newDocumentBuilder().parse(in, url.toString());
        }
        finally
        {
            in.close();
        }
        DesignTimeEngine.getInstance().configureRequest(docContext, request, response);
        renderNode(docContext, document, request, response);
    }

    public static RenderResult renderNode(DesignTimeDocumentContext docContext, Node node,
        HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        RenderContext renderContext = new RenderContext(node);
        switch (node.getNodeType())
        {
            case Node.DOCUMENT_NODE:
                return renderContext.renderChildren(docContext, request, response);
            case Node.TEXT_NODE:
            case Node.CDATA_SECTION_NODE:
                return renderText(docContext, (Text)node, request, response);
            case Node.ELEMENT_NODE:
                break;
            default:
                return RenderResult.CONTINUE;
        }
        Element element = (Element)node;
        String namespace = element.getNamespaceURI();
        if ((namespace != null && !namespace.equals(XHTML)) || element.hasAttribute("jsfc"))
        {
            DesignTimeRenderer renderer = docContext.getRenderer(
                ImmutableXmlKey.createElementKey(namespace, element.getLocalName()));
            Object defaultRenderer = docContext.getConfigurationAttribute(
                "DesignTimeTagRenderer.DEFAULT_ACTION_RENDERER");
            if (renderer == null && defaultRenderer != null)
            {
                renderer = (DesignTimeRenderer)((Class<?>)defaultRenderer).newInstance();
            }
            RenderResult result = renderer == null ? RenderResult.FALLBACK :
                renderer.render(docContext, renderContext, request, response);
            return result == RenderResult.FALLBACK ?
                renderTemplateText(docContext, renderContext, request, response) : result;
        }
        boolean empty = !element.hasChildNodes();
        renderMarkup(docContext, renderContext, request, response, startTag(element, empty));
        RenderResult result = renderContext.renderChildren(docContext, request, response);
        if (!empty)
        {
            renderMarkup(docContext, renderContext, request, response,
                "</" + element.getTagName() + ">");
        }
        return result;
    }

    /**
     * The element as template text: its start tag, its children, its end tag.
     */
    public static RenderResult renderTemplateText(DesignTimeDocumentContext docContext,
        RenderContext renderContext, HttpServletRequest request, HttpServletResponse response)
        throws Exception
    {
        TagRenderInterface text = getTextRenderInterface(request);
        Node node = renderContext.getNode();
        if (text != null)
        {
            text.renderTemplateText(docContext, renderContext, request, response, true);
        }
        else
        {
            response.getWriter().write(node instanceof Element ? startTag((Element)node, false) :
                escape(((Text)node).getData()));
        }
        RenderResult result = renderContext.renderChildren(docContext, request, response);
        if (text != null)
        {
            text.renderTemplateText(docContext, renderContext, request, response, false);
        }
        else if (node instanceof Element)
        {
            response.getWriter().write("</" + node.getNodeName() + ">");
        }
        return result;
    }

    public static void renderMarkup(DesignTimeDocumentContext docContext,
        RenderContext renderContext, HttpServletRequest request, HttpServletResponse response,
        String markup) throws IOException
    {
        TagRenderInterface text = getTextRenderInterface(request);
        if (text != null)
        {
            text.renderMarkup(docContext, renderContext, request, response, markup);
        }
        else
        {
            response.getWriter().write(markup);
        }
    }

    public static void renderELExpression(DesignTimeDocumentContext docContext,
        RenderContext renderContext, HttpServletRequest request, HttpServletResponse response,
        String expression) throws IOException
    {
        TagRenderInterface text = getTextRenderInterface(request);
        if (text != null)
        {
            text.renderELExpression(docContext, renderContext, request, response, expression);
        }
        else
        {
            response.getWriter().write(ELExpressionRenderContext.generateELExpressionTag(
                docContext, renderContext, "dte_insertion").replace("dte_insertion", escape(expression)));
        }
    }

    private static TagRenderInterface getTextRenderInterface(HttpServletRequest request)
    {
        return (TagRenderInterface)request.getAttribute("DesignTimeRenderer.TextRenderInterface");
    }

    /**
     * Literal runs of the text as template text; each ${...} or #{...} through the renderer
     * registered for EL expressions, or as text when there is none.
     */
    private static RenderResult renderText(DesignTimeDocumentContext docContext, Text text,
        HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        String data = text.getData();
        Matcher matcher = EXPRESSION.matcher(data);
        int last = 0;
        while (true)
        {
            boolean found = matcher.find();
            String literal = data.substring(last, found ? matcher.start() : data.length());
            if (literal.length() > 0)
            {
                renderTemplateText(docContext,
                    new RenderContext(text.getOwnerDocument().createTextNode(literal)), request, response);
            }
            if (!found)
            {
                return RenderResult.CONTINUE;
            }
            String expression = matcher.group();
            DesignTimeRenderer renderer = docContext.getRenderer(ImmutableXmlKey.createElementKey(
                EXPRESSION_NAMESPACE, expression.charAt(0) == '#' ? "elDeferredExpression" : "elExpression"));
            if (renderer == null)
            {
                renderTemplateText(docContext,
                    new RenderContext(text.getOwnerDocument().createTextNode(expression)), request, response);
            }
            else
            {
                renderer.render(docContext, new ELExpressionRenderContext(text, expression), request,
                    response);
            }
            last = matcher.end();
        }
    }

    private static String startTag(Element element, boolean empty)
    {
        StringBuilder tag = new StringBuilder("<").append(element.getTagName());
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++)
        {
            Attr attr = (Attr)attributes.item(i);
            tag.append(' ').append(attr.getName()).append("=\"").append(
                escape(attr.getValue()).replace("\"", "&quot;")).append('"');
        }
        return tag.append(empty ? "/>" : ">").toString();
    }

    private static String escape(String text)
    {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
