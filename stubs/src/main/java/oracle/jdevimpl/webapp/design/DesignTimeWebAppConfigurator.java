/*
 * Stand-in for the host IDE: takes part in the life of a design-time web app.
 */
package oracle.jdevimpl.webapp.design;

public interface DesignTimeWebAppConfigurator
{
    void configure(DesignTimeWebApp designTimeWebApp);

    void postinitialize(DesignTimeWebApp designTimeWebApp);

    void destroy(DesignTimeWebApp designTimeWebApp);
}
