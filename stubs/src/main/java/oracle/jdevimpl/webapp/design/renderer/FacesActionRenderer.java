/*
 * Stand-in for the host IDE: the renderer of JSF tags.
 */
package oracle.jdevimpl.webapp.design.renderer;

public class FacesActionRenderer extends DesignTimeTagRenderer
{
}
