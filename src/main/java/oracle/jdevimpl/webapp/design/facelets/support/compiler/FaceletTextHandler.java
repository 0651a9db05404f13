/*
 * Base class for text leaves that act as their own handler, so children are ignored and
 * createFaceletHandler returns the object itself. When applied, the text a subclass produces for
 * the context becomes an unescaped UIOutput. That UIOutput goes into the parent's children, or
 * into the facet named by the parent's facelets.FACET_NAME attribute.
 */
package oracle.jdevimpl.webapp.design.facelets.support.compiler;

import com.sun.facelets.FaceletContext;
import com.sun.facelets.FaceletException;
import com.sun.facelets.FaceletHandler;
import com.sun.facelets.tag.TextHandler;
import com.sun.facelets.tag.jsf.ComponentSupport;

import java.io.IOException;

import javax.el.ELException;
import javax.faces.FacesException;
import javax.faces.component.UIComponent;
import javax.faces.component.UIOutput;
import javax.faces.component.UIViewRoot;

/**
 * A specialized FaceletHandler for Text. Textual content, 
 * HTML that isn't special to facelets, etc.
 *
 */
public abstract class FaceletTextHandler implements FaceletElement, FaceletHandler, TextHandler {
  public void addChild(FaceletElement child) {
  }
  
  public FaceletHandler createFaceletHandler() {
    return this;
  }

  public void apply(FaceletContext faceletContext, 
                    UIComponent parent) throws IOException, FacesException, 
                                                              FaceletException, ELException {
    // With a null parent, applying the handler creates no component.
    if (parent != null) {
      UIOutput textComponent = new UIOutput();
      textComponent.setValue(getText(faceletContext));
      UIViewRoot viewRoot = ComponentSupport.getViewRoot(faceletContext, parent);
      // The id comes from the view root, so it is unique within the view.
      textComponent.setId(viewRoot.createUniqueId());
      // Turning escaping off lets markup in the text render as is.
      textComponent.getAttributes().put("escape", Boolean.FALSE);
      _addComponent(parent, textComponent);
    }
  }

  /**
   * Utility method for adding UIComponents from apply(...).
   */
  private void _addComponent(UIComponent parent, UIComponent c) {
    String facetName = _getFacetName(parent);
    if (facetName == null) {
      parent.getChildren().add(c);
    } else {
      // A facet holds a single component, so text put into a named facet replaces whatever was
      // there before.
      parent.getFacets().put(facetName, c);
    }
  }
  
  private String _getFacetName(UIComponent parent) {
    return (String) parent.getAttributes().get("facelets.FACET_NAME");
  }
}
