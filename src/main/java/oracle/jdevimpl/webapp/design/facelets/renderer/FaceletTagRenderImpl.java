/*
 * Renders tags at design time by handing them to a FaceletInterface object stored on the servlet
 * request, rather than running a real tag handler. Every render context it creates carries
 * FaceletCompilerFilter, so requests without that interface get icon substitutes instead. For each
 * tag, initializeTag makes an attribute map, setAttributeOnTag fills it, and renderTag opens the
 * tag on the interface, renders the children and closes it in a finally block. Text, markup,
 * markers and EL expressions are written straight to the same interface. A cache on the main
 * document context maps node ids to render contexts, so pushRenderContext can later look them up
 * by id.
 */
package oracle.jdevimpl.webapp.design.facelets.renderer;

import java.util.HashMap;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.bali.xml.metadata.XmlKey;
import oracle.jdevimpl.webapp.design.DesignTimeDocumentContext;
import oracle.jdevimpl.webapp.design.DesignTimeRenderer;
import oracle.jdevimpl.webapp.design.DesignTimeUtil;
import oracle.jdevimpl.webapp.design.facelets.support.FaceletInterface;
import oracle.jdevimpl.webapp.design.renderer.DesignTimeTagRenderer;
import oracle.jdevimpl.webapp.design.renderer.TagRenderInterface;
import oracle.jdevimpl.webapp.design.renderer.context.ELExpressionRenderContext;
import oracle.jdevimpl.webapp.design.renderer.context.RenderContext;
import oracle.jdevimpl.webapp.design.renderer.context.RendererRenderContext;
import oracle.jdevimpl.webapp.design.renderer.el.ValueAdapter;
import oracle.jdevimpl.webapp.model.content.dom.util.XmlDomUtils;

import org.w3c.dom.Node;
import org.w3c.dom.Text;

public final class FaceletTagRenderImpl
  implements TagRenderInterface
{
  /**
   * Single shared instance; the class holds no per-tag state, since each tag's state lives in the
   * map returned by initializeTag.
   */
  public static final TagRenderInterface INSTANCE = 
    new FaceletTagRenderImpl();
  
  private FaceletTagRenderImpl()
  {
    super();
  }

  @Override
  public boolean canRenderTag(DesignTimeDocumentContext docContext, 
                              Node                      sourceNode)
  {
    // Accepts every node here, because whether Facelets can handle the request is decided later by
    // FaceletCompilerFilter.
    return true;
  }
  
  @Override
  public RendererRenderContext 
    createTagRendererRenderContext(DesignTimeDocumentContext context, 
                                   DesignTimeTagRenderer     tagRenderer,
                                   Node                      sourceNode)
  {
    // Without this filter, a request that lacks the Facelets interface would reach renderTag; with
    // it, such a context is swapped for an icon substitute.
    RendererRenderContext renderContext = new FaceletRendererRenderContext(tagRenderer, sourceNode);
    
    // first filter: is compiled by Facelets
    renderContext.addFilter(FaceletCompilerFilter.INSTANCE);
    
    return renderContext;
  }
  
  @Override
  public RenderContext createAlternateTagRendererRenderContext(DesignTimeDocumentContext docContext, 
    DesignTimeRenderer        sourceRenderer,
    Node                      sourceNode, 
    RenderContext.ContextType contextType, 
    DesignTimeTagRenderer     tagRenderer, 
    Node                      alternateNode, 
    int                       actionLevel)
  {
    // Same as the plain case, but the action node is the alternate node, and renderTag later reads
    // that node's name.
    RendererRenderContext renderContext = 
      new FaceletRendererRenderContext(sourceRenderer, sourceNode, contextType, tagRenderer, 
                                       alternateNode, actionLevel);
    
      // first filter: is compiled by Facelets
      renderContext.addFilter(FaceletCompilerFilter.INSTANCE);
      
      return renderContext;
  }

  @Override
  public boolean isRenderTagAsInclude(DesignTimeDocumentContext docContext, 
                                      Node                      sourceNode)
  {
    // Facelets tags are never rendered as includes here, so the include factory below returns
    // null.
    return false;
  }

  @Override
  public RenderContext 
    createRenderTagAsIncludeRenderContext(DesignTimeDocumentContext docContext, 
                                          DesignTimeTagRenderer     dtr, 
                                          Node                      sourceNode)
  {
    return null; 
  }
    
  @Override
  public boolean createChildrenTagRenderContexts(DesignTimeDocumentContext docContext, 
                                                 RenderContext renderContext)
  {
    // Child contexts are not built up front; renderTag renders the children itself through
    // renderChildren.
    return false;
  }

  @Override
  public Object initializeTag(DesignTimeDocumentContext docContext, 
                              RendererRenderContext renderContext,
                              HttpServletRequest servletRequest, 
                              HttpServletResponse servletResponse)
  {
    // The tag object is a raw HashMap from attribute local name to FaceletAttribute, which
    // setAttributeOnTag and renderTag cast back.
    return new HashMap();
  }

  /**
   * Pairs a deferred-value flag with the type name of that deferred value; both fields are final
   * once constructed.
   */
  static class AttributeInfo 
  {
    final boolean isDeferredValue;
    final String  deferredValueType;
    
    AttributeInfo(boolean isDeferredValue, String deferredValueType)
    {
      this.isDeferredValue = isDeferredValue;
      this.deferredValueType = deferredValueType;
    }
  }


  @Override
  public boolean setAttributeOnTag(DesignTimeDocumentContext docContext, 
                                   RendererRenderContext renderContext, 
                                   XmlKey attrKey, 
                                   String attrValue,
                                   ValueAdapter valueAdapter, 
                                   HttpServletRequest servletRequest, 
                                   Object tag)
  {
    String namespace = attrKey.getNamespace();
    String localName = attrKey.getLocalName();
    
    FaceletInterface.FaceletAttribute faceletAttribute = 
      new FaceletInterface.FaceletAttribute(namespace, localName, localName, 
                                            attrValue, valueAdapter);

    HashMap<String, FaceletInterface.FaceletAttribute> attributes = 
      (HashMap<String, FaceletInterface.FaceletAttribute>)tag;

    // Keyed only by local name, so two attributes with the same local name in different namespaces
    // collide, and the later call replaces the earlier one.
    attributes.put(localName, faceletAttribute);
    // Every attribute is accepted.
    return true;
  }
  
  @Override
  public RenderContext.RenderResult 
    renderTag(DesignTimeDocumentContext docContext, 
              RendererRenderContext renderContext,
              HttpServletRequest servletRequest, 
              HttpServletResponse servletResponse, 
              Object tag)
  {  
    FaceletInterface faceletInterface = 
      (FaceletInterface)servletRequest.getAttribute("DesignTimeFacelets.FaceletInterface"); 
    
    HashMap<String, FaceletInterface.FaceletAttribute> attributes = 
      (HashMap<String, FaceletInterface.FaceletAttribute>)tag;
    
    // The action node is used rather than the source node, so an alternate context opens the
    // alternate tag.
    Node actionNode = renderContext.getActionNode();
    
    String namespace = actionNode.getNamespaceURI();
    String localName = actionNode.getLocalName();
    String qName     = XmlDomUtils.getQualifiedName(actionNode);
    String nodeId = renderContext.getNodeId(docContext, servletRequest);
    
    // Registers the context under nodeId before startTag. The cache entry then already exists when
    // the Facelets side handles that id.
    cacheRenderContext(docContext, servletRequest, nodeId, renderContext);
    
    boolean success = 
      faceletInterface.startTag(actionNode, namespace, localName, qName, nodeId, attributes.values());
    
    if (!success)
    {
      // endTag is skipped on this path because no tag was started.
      return RenderContext.RenderResult.FALLBACK;
    }
      
    RenderContext.RenderResult renderResult = RenderContext.RenderResult.CONTINUE;
    
    // The finally block pairs every successful startTag with endTag, even when renderChildren
    // throws or returns STOP.
    try
    {
      renderResult = renderContext.renderChildren(docContext, servletRequest, servletResponse);

      if (renderResult == RenderContext.RenderResult.STOP)
        return renderResult;
    }
    finally
    {
      faceletInterface.endTag(namespace, localName, qName);
    }
    // Every non-STOP child result becomes CONTINUE; for example, FALLBACK from the children still
    // yields CONTINUE here.
    return RenderContext.RenderResult.CONTINUE;
  }
  
  @Override
  public void releaseTag(DesignTimeDocumentContext docContext,
                         RendererRenderContext renderContext, 
                         HttpServletRequest servletRequest, 
                         HttpServletResponse servletResponse, 
                         Object tag)
  {
    return;  
  }
  
  private static final String RENDER_CONTEXT_CACHE_ATTRIBUTE = "RENDER_CONTEXT_CACHE_ATTRIBUTE";
  
  /**
   * The cache lives on the main document context, so contexts from included documents share one
   * map. It is created on first use, and a repeated nodeId replaces the earlier context.
   */
  public static void cacheRenderContext(DesignTimeDocumentContext docContext, 
                                        HttpServletRequest        servletRequest,
                                        String                    nodeId, 
                                        RenderContext             renderContext)
  {
    DesignTimeDocumentContext mainDocContext = 
      docContext.getMainDesignTimeDocumentContext(servletRequest);
    
    HashMap<String,RenderContext> renderContextCache = 
      (HashMap<String,RenderContext>)mainDocContext.getAttribute(RENDER_CONTEXT_CACHE_ATTRIBUTE);
    
    if (renderContextCache == null)
    {
      renderContextCache = new HashMap<String,RenderContext>();
      mainDocContext.setAttribute(RENDER_CONTEXT_CACHE_ATTRIBUTE, renderContextCache);
    }
    
    renderContextCache.put(nodeId, renderContext);
  }


  /**
   * Finds the main document context through the request attribute instead of a docContext
   * argument. If no cache was ever created, nothing is pushed. A nodeId that is not in the cache
   * pushes null.
   */
  public static void pushRenderContext(HttpServletRequest servletRequest, String nodeId)
  {
    DesignTimeDocumentContext mainDocContext = 
      (DesignTimeDocumentContext)servletRequest.getAttribute("MAIN_DESIGN_TIME_DOCUMENT_CONTEXT");

    HashMap<String, RenderContext> renderContextCache = 
      (HashMap<String,RenderContext>)mainDocContext.getAttribute(RENDER_CONTEXT_CACHE_ATTRIBUTE);

    if (renderContextCache != null)
    {
      RenderContext renderContext = renderContextCache.get(nodeId);
      
      mainDocContext.pushRenderContext(renderContext);
    }
  }


  /**
   * Removes the context last pushed onto the main document context.
   */
  public static void popRenderContext(HttpServletRequest servletRequest)
  {
    DesignTimeDocumentContext mainDocContext = 
      (DesignTimeDocumentContext)servletRequest.getAttribute("MAIN_DESIGN_TIME_DOCUMENT_CONTEXT");

    mainDocContext.popRenderContext();
  }

  @Override
  public void renderTemplateText(DesignTimeDocumentContext docContext, 
                                 RenderContext renderContext, 
                                 HttpServletRequest servletRequest, 
                                 HttpServletResponse servletResponse, 
                                 boolean begin)
  {
    FaceletInterface faceletInterface = 
      (FaceletInterface)servletRequest.getAttribute("DesignTimeFacelets.FaceletInterface");
    
    // Text and CDATA nodes write their data; other nodes write an opening or closing span,
    // depending on begin.
    faceletInterface.writeText(getTemplateTextFragment(docContext, 
                                                       renderContext, 
                                                       begin));
  
    return; 
  }
  

  /**
   * LITERAL makes the pattern match the exact characters "&nbsp;" rather than read them as regex
   * syntax.
   */
  private static final Pattern NBSP_PATTERN =
    Pattern.compile("&nbsp;", Pattern.LITERAL);

  @Override
  public void renderMarkup(DesignTimeDocumentContext docContext, 
                           RenderContext renderContext, 
                           HttpServletRequest servletRequest, 
                           HttpServletResponse servletResponse, 
                           String dtMarkup)
  {
    FaceletInterface faceletInterface = 
      (FaceletInterface)servletRequest.getAttribute("DesignTimeFacelets.FaceletInterface");
    
    // strip out any "&nbsp;"
    dtMarkup = NBSP_PATTERN.matcher(dtMarkup).replaceAll("");
    
    faceletInterface.writeText(dtMarkup);
    
    return; 
  }
  
  @Override
  public void renderMarker(DesignTimeDocumentContext docContext, 
                           RenderContext renderContext, 
                           HttpServletRequest servletRequest, 
                           HttpServletResponse servletResponse, 
                           String marker)
  {
    FaceletInterface faceletInterface = 
      (FaceletInterface)servletRequest.getAttribute("DesignTimeFacelets.FaceletInterface");
    
    faceletInterface.writeText(marker);
  
    return; 
  }


  @Override
  public void renderELExpression(DesignTimeDocumentContext docContext, 
                                 RenderContext renderContext, 
                                 HttpServletRequest servletRequest, 
                                 HttpServletResponse servletResponse, 
                                 String elExpression)
  {
    // Builds the placeholder tag for this context with "dte_insertion", and the interface receives
    // it together with the raw expression.
    String fragment = 
      ELExpressionRenderContext.generateELExpressionTag(docContext, renderContext, "dte_insertion");
    
    FaceletInterface faceletInterface = 
      (FaceletInterface)servletRequest.getAttribute("DesignTimeFacelets.FaceletInterface");

    faceletInterface.writeELExpression(fragment, elExpression);

    return; 
  }
  
  @Override
  public void flushText(DesignTimeDocumentContext docContext, 
                        RenderContext renderContext, 
                        HttpServletRequest servletRequest, 
                        HttpServletResponse servletResponse)
  {
    // do nothing 
  }

  /**
   * For a text or CDATA node, begin gives its character data and the end call gives "". Any other
   * node is wrapped in a span. For example, the begin call writes the opening span carrying the
   * node's address, and the end call writes "</span>".
   */
  protected String getTemplateTextFragment(DesignTimeDocumentContext docContext, 
                                           RenderContext renderContext, 
                                           boolean begin)
  {
    Node sourceNode = renderContext.getNode();
    
    short nodeType = sourceNode.getNodeType();
    
    if ((Node.CDATA_SECTION_NODE == nodeType) || (Node.TEXT_NODE == nodeType)) 
    {
      return begin ? ((Text)sourceNode).getData() : "";
    }
    else
    {
      return begin ? getBeforeFragment(docContext, sourceNode): getAfterFragment(docContext, sourceNode);
      
    }
  }
  
  protected String getBeforeFragment(DesignTimeDocumentContext docContext, Node sourceNode)
  {
    // The node's address is placed as an unquoted attribute value on a placeholder span.
    // getAfterFragment closes that span.
    return "<span template_text_place_holder = " + DesignTimeUtil.getAddress(sourceNode) + ">";
  }
  
  protected String getAfterFragment(DesignTimeDocumentContext docContext, Node sourceNode)
  {
    return "</span>";
  }
}
