package oracle.jdevimpl.webapp.design.facelets.support.compiler;

import com.sun.facelets.FaceletContext;
import com.sun.facelets.FaceletException;
import com.sun.facelets.FaceletHandler;
import com.sun.facelets.tag.Tag;

import java.io.IOException;

import javax.el.ELException;
import javax.faces.FacesException;
import javax.faces.component.UIComponent;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

import oracle.jdevimpl.webapp.design.facelets.support.DTEInterfaceManager;

/**
 * This FaceletsHandler is used to wrap each Faclets tag. It is used to
 * catch any exceptions thrown by the UI and handlign the exception. In a design
 * time scenario, the only exception we expect to happen is some sort of
 * excecution exception (such as a NullPointException). The design time wrapper
 * is responsible to catch the exception, and report it as a rendering message
 * to the UI.
 *
 */
public final class DesignTimeFaceletHandlerWrapper implements FaceletHandler {
  private final FaceletHandler  wrapped;
  private final Tag             tag;

  /**
   * The wrapper is used to wrap a tag handler and report errors
   * thrown while applying the tag.
   * @param wrapped The real tag handler.
   * @param tag     The tag that contains the wrapped handler.
   */
  public DesignTimeFaceletHandlerWrapper(FaceletHandler wrapped, Tag tag) {
    this.wrapped = wrapped;
    this.tag = tag;
  }

  public void apply(FaceletContext ctx, UIComponent parent) throws IOException, 
                                                                   FacesException, 
                                                                   FaceletException, 
                                                                   ELException {
    try {
      this.wrapped.apply(ctx, parent);
    } catch (Exception e) {
      FacesContext facesContext = ctx.getFacesContext();
      ExternalContext externalContext = facesContext.getExternalContext();
      HttpServletRequest servletRequest = (HttpServletRequest)externalContext.getRequest();
      DTEInterfaceManager.getDTEInterface().reportErrorExecutingTag(tag.getQName(), servletRequest, e);
    }
  }
}
