/*
 * A tag element that also serves as the TagConfig for its own handler, giving the handler its tag,
 * tag id and next handler. The next handler is built from the children through
 * CompositeFaceletElement. Most created handlers are wrapped so that errors thrown while they are
 * applied get reported. Errors during creation are reported, and the element yields the shared
 * EMPTY handler instead.
 */
package oracle.jdevimpl.webapp.design.facelets.support.compiler;

import com.sun.facelets.FaceletHandler;
import com.sun.facelets.tag.Tag;
import com.sun.facelets.tag.TagConfig;
import com.sun.facelets.tag.TagLibrary;
import com.sun.facelets.tag.jstl.core.ChooseOtherwiseHandler;
import com.sun.facelets.tag.jstl.core.ChooseWhenHandler;
import com.sun.facelets.tag.ui.DefineHandler;
import com.sun.facelets.tag.ui.ParamHandler;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

import oracle.jdevimpl.webapp.design.facelets.support.DTEInterfaceManager;

public class FaceletTagElement extends CompositeFaceletElement implements TagConfig {
  private final TagLibrary  tagLibrary;
  private final String      namespace;
  private final String      name;
  private final Tag         tag;
  private final String      id;
  
  public FaceletTagElement(TagLibrary tagLibrary, String namespace, 
                           String name, Tag tag,String id) {
    this.tagLibrary = tagLibrary;
    this.namespace = namespace;
    this.name = name;
    this.tag = tag;
    this.id = id;
  }

  
  /**
   *  On error, report it and return an empty handler so that the
   *  result is never null.
   */
  public FaceletHandler createFaceletHandler() {
    try {
      // Passing this element as the config lets the new handler take its tag, id and child
      // handlers from it.
      FaceletHandler faceletHandler = tagLibrary.createTagHandler(namespace,name, this);
      // handlers that their parent finds by type stay unwrapped
      if (faceletHandler instanceof DefineHandler || faceletHandler instanceof ParamHandler
          || faceletHandler instanceof ChooseWhenHandler || faceletHandler instanceof ChooseOtherwiseHandler) {
        return faceletHandler;
      }
      // The wrapper reports errors from apply under this tag's qualified name.
      return new DesignTimeFaceletHandlerWrapper(faceletHandler, tag);
    } catch (Exception e) {
      // Exceptions raised while the children's handlers are being built also land here.
      FacesContext facesContext = FacesContext.getCurrentInstance();
      ExternalContext externalContext = facesContext.getExternalContext();
      HttpServletRequest servletRequest = (HttpServletRequest)externalContext.getRequest();
      DTEInterfaceManager.getDTEInterface().reportErrorExecutingTag(tag.getQName(), servletRequest, e);
      // Falling back to EMPTY drops this tag and all of its children from the render.
      return EMPTY;
    }
  }
  
  public Tag getTag() {
    return tag;
  }

  /**
   * Each call builds the children's handlers again, because nothing is cached.
   */
  public FaceletHandler getNextHandler() {
    return getNextFaceletHandler();
  }

  public String getTagId() {
    return id;
  }
}
