/*
 * Offers the servlet-based visual editor path for documents that facelets runs, with the faces
 * servlet as the servlet class.
 */
package oracle.jdevimpl.webapp.design.facelets.addin;

import oracle.ide.Context;
import oracle.jdevimpl.webapp.design.view.ServletVisualEditorPathProvider;

public class FaceletsVisualEditorPathProvider
    extends ServletVisualEditorPathProvider
{
    //
    // VisualEditorPathProvider implementation:
    //

    @Override
    public boolean isSupported(Context context)
    {
        // Uses the same test as FaceletsRenderConfigurator, so both accept exactly the same
        // documents.
        return FaceletsUtils.isExecutedByFacelets(context);
    }

    //
    // ServletVisualEditorPathProvider implementation:
    //

    @Override
    protected String getServletClassName()
    {
        return "javax.faces.webapp.FacesServlet";
    }
}
