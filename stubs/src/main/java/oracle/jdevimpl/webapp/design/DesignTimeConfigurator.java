/*
 * Stand-in for the host IDE: configures each design-time document context.
 */
package oracle.jdevimpl.webapp.design;

public interface DesignTimeConfigurator
{
    void configure(DesignTimeDocumentContext docContext);
}
