/*
 * Gives the Facelets tag renderer its own render context type, with no state or behavior added.
 * Both constructors hand every argument unchanged to RendererRenderContext.
 */
package oracle.jdevimpl.webapp.design.facelets.renderer;

import oracle.jdevimpl.webapp.design.DesignTimeRenderer;
import oracle.jdevimpl.webapp.design.renderer.DesignTimeTagRenderer;
import oracle.jdevimpl.webapp.design.renderer.context.RenderContext;
import oracle.jdevimpl.webapp.design.renderer.context.RendererRenderContext;

import org.w3c.dom.Node;

public final class FaceletRendererRenderContext
  extends RendererRenderContext
{
  /**
   * Constructor
   */
  public FaceletRendererRenderContext(DesignTimeTagRenderer renderer, 
                                      Node                  node)
  {
    // Used for a plain tag context, where the renderer and node are the tag itself.
    super(renderer, node);
  }
  

  /**
   * Constructor
   */
  public FaceletRendererRenderContext(DesignTimeRenderer sourceRenderer,
                                      Node               sourceNode, 
                                      RenderContext.ContextType contextType, 
                                      DesignTimeTagRenderer actionRenderer, 
                                      Node               actionNode, 
                                      int                actionLevel)
  {
    // Used for an alternate context, which keeps the source renderer and node apart from the
    // action renderer, node and nesting level.
    super(sourceRenderer, sourceNode, contextType, actionRenderer, actionNode, actionLevel);
  }
}
