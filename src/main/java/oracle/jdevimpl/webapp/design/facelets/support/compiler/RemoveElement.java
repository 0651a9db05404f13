package oracle.jdevimpl.webapp.design.facelets.support.compiler;

import com.sun.facelets.FaceletHandler;

public final class RemoveElement implements FaceletElement {

  public void addChild(FaceletElement child) {
  }

  /**
   * Returns an empty handler so that nothing is rendered for this element.
   */
  public FaceletHandler createFaceletHandler() {
    return EMPTY;
  }
}
