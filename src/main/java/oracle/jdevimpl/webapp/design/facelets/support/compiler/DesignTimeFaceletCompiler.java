/*
 * Builds Facelets handler trees at design time by having the render interface render a source URL
 * instead of parsing its text. Both compile entry points lead into the three-argument doCompile.
 * That method puts a FaceletInterface proxy on the current request under a fixed attribute name
 * and lets the render interface drive it. It then restores the request attribute's previous value
 * and asks the proxy's handler for the handler that was collected. A current FacesContext backed
 * by a servlet request and response is required.
 */
package oracle.jdevimpl.webapp.design.facelets.support.compiler;

import com.sun.facelets.FaceletException;
import com.sun.facelets.FaceletHandler;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.URL;

import javax.el.ELException;
import javax.faces.FacesException;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.jdevimpl.webapp.design.facelets.support.FaceletInterface;
import oracle.jdevimpl.webapp.design.facelets.support.FaceletInterfaceHandler;
import oracle.jdevimpl.webapp.design.support.RenderInterfaceManager;

/**
 * This class overrides the Facelets doCompile(java.net.URL, java.lang.String)
 * method so that the tags are created through the render interface rather
 * than by parsing the source.
 *
 */ 
public final class DesignTimeFaceletCompiler extends com.sun.facelets.compiler.Compiler { 

  public FaceletHandler compileInclude(URL src, String alias) throws IOException, 
                                                                     FaceletException, 
                                                                     ELException,
                                                                     FacesException {
    // Include compiles go through renderInclude, which also receives the alias.
    return doCompile(src, alias, true);
  }
  
  protected FaceletHandler doCompile(java.net.URL src, 
                                     String alias) throws IOException, 
                                                          FaceletException,
                                                          ELException,
                                                          FacesException {
    // A plain compile renders the source alone, and the alias is not passed on.
    return doCompile(src, alias, false);
  }

  public FaceletHandler doCompile(URL src, 
                                  String alias,
                                  boolean include) throws IOException, 
                                                 FaceletException,
                                                 ELException,
                                                 FacesException {
    FacesContext facesContext = FacesContext.getCurrentInstance();
    ExternalContext externalContext = facesContext.getExternalContext();
    HttpServletRequest servletRequest = (HttpServletRequest)externalContext.getRequest();
    HttpServletResponse servletResponse = (HttpServletResponse)externalContext.getResponse();
    // The handler is given this compiler and collects whatever the render interface sends through
    // the proxy.
    FaceletInterfaceHandler faceletInterfaceHandler = new FaceletInterfaceHandler(this);
    Object faceletInterface = Proxy.newProxyInstance(getClass().getClassLoader(), 
                                                     new Class[] {FaceletInterface.class}, 
                                                     faceletInterfaceHandler);
    // The earlier value is kept so that a compile started during another compile hands its own
    // proxy to the renderer and then puts the outer one back.
    Object saveFaceletInterface = 
      servletRequest.getAttribute("DesignTimeFacelets.FaceletInterface");
    servletRequest.setAttribute("DesignTimeFacelets.FaceletInterface",faceletInterface);
    try {
      if (include) {
        RenderInterfaceManager.getRenderInterface().renderInclude(servletRequest, servletResponse, src, alias);
      } else {
        RenderInterfaceManager.getRenderInterface().render(servletRequest, servletResponse, src);
      }
    } finally {
      // This runs in finally, so the attribute is restored even when rendering throws; a null
      // saved value removes the attribute.
      servletRequest.setAttribute("DesignTimeFacelets.FaceletInterface",saveFaceletInterface);
    }
    // The handler tree is built only after rendering has finished reporting into the handler.
    return faceletInterfaceHandler.createFaceletHandler();
  }
}
