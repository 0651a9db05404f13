/*
 * Stand-in for the host IDE: configures a document context for rendering, and each request.
 */
package oracle.jdevimpl.webapp.design.support;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.jdevimpl.webapp.design.DesignTimeDocumentContext;

public interface RenderConfigurator
{
    void configureRender(DesignTimeDocumentContext docContext);

    void configureRequest(DesignTimeDocumentContext docContext, HttpServletRequest request,
        HttpServletResponse response);
}
