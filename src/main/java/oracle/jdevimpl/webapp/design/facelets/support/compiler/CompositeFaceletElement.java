package oracle.jdevimpl.webapp.design.facelets.support.compiler;

import com.sun.facelets.FaceletHandler;
import com.sun.facelets.tag.CompositeFaceletHandler;

import java.util.ArrayList;

/**
 * A FaceletElements which has other FaceletElement as children
 *
 */
public class CompositeFaceletElement implements FaceletElement {
  private ArrayList<FaceletElement> children;

  public void addChild(FaceletElement faceletElement) {
    if (children == null) {
      children = new ArrayList<FaceletElement>();
    }
    children.add(faceletElement);
  }

  public FaceletHandler createFaceletHandler() {
    return getNextFaceletHandler();
  }

  protected final FaceletHandler getNextFaceletHandler() {
    if (children == null) {
      return EMPTY;
    }
    int len = children.size();
    if (len == 1) {
      // Another optimization: if we only have one item in our list,
      // simply return that.
      return children.get(0).createFaceletHandler();
    }
    FaceletHandler[] fh = new FaceletHandler[len];
    for (int i = 0; i < len; i++) {
      FaceletElement child = children.get(i);
      fh[i] = child.createFaceletHandler();
    }
    return new CompositeFaceletHandler(fh);
  }
}
