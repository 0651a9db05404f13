/*
 * Decides, for each render context, whether a tag can go through the Facelets path or must be
 * drawn as an icon instead. The only test is whether the request carries a
 * "DesignTimeFacelets.FaceletInterface" attribute. If it does, the context is accepted. If not,
 * the substitute path builds an icon render context from the context's own node and the given
 * context node.
 */
package oracle.jdevimpl.webapp.design.facelets.renderer;

import javax.servlet.http.HttpServletRequest;

import oracle.jdevimpl.webapp.design.DesignTimeDocumentContext;
import oracle.jdevimpl.webapp.design.renderer.DesignTimeIconRenderer;
import oracle.jdevimpl.webapp.design.renderer.context.RenderContext;
import oracle.jdevimpl.webapp.design.renderer.context.filters.SubstituteRenderContextFilter;

import org.w3c.dom.Node;

public final class FaceletCompilerFilter
  extends SubstituteRenderContextFilter
{
  /**
   * Shared stateless instance, since the private constructor allows no other instances.
   */
  public static final FaceletCompilerFilter INSTANCE = 
    new FaceletCompilerFilter();
  
  private FaceletCompilerFilter()
  {
    super();
  }
  
  @Override
  protected AcceptResult acceptRenderContext(DesignTimeDocumentContext docContext, 
                                             RenderContext renderContext,
                                             HttpServletRequest servletRequest)
  {
    boolean compiledByFacelets = 
      (servletRequest.getAttribute("DesignTimeFacelets.FaceletInterface") != null);

    return compiledByFacelets ? AcceptResult.ACCEPT : 
                                AcceptResult.CREATE_SUBSTITUTE;    
  }

  @Override
  protected RenderContext 
    createSubstituteRenderContext(DesignTimeDocumentContext docContext,
                                  RenderContext renderContext, 
                                  Node contextNode)
  {
    Node tagNode = renderContext.getNode();
    
    // The context's own node is the tag being replaced, and the icon context draws that tag as an
    // icon at contextNode.
    return DesignTimeIconRenderer.INSTANCE.createIconRenderContext(docContext, contextNode, tagNode);
  }
}
