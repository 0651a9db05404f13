/*
 * Registers the facelets design-time support classes with DesignTimeWebAppClassLoader when the
 * addin initializes, suppresses two com.sun.facelets classes, and hooks this addin plus three
 * further classes into the DesignTimeEngine singleton. Those three classes are a visual editor
 * path provider, a web app configurator and a render configurator. Each is named by string inside
 * a MetaClass bound to this addin's class loader. As a DesignTimeConfigurator, configure later
 * maps two EL expression elements of the facelets design namespace to one action renderer in each
 * document context. FaceletsDesignTimeWebAppConfigurator registers replacements for the same two
 * suppressed class names in each facelets web app.
 */
package oracle.jdevimpl.webapp.design.facelets.addin;

import javax.ide.util.MetaClass;

import oracle.bali.xml.metadata.ImmutableXmlKey;
import oracle.ide.Addin;
import oracle.jdevimpl.webapp.design.DesignTimeConfigurator;
import oracle.jdevimpl.webapp.design.DesignTimeDocumentContext;
import oracle.jdevimpl.webapp.design.DesignTimeEngine;
import oracle.jdevimpl.webapp.design.DesignTimeWebAppClassLoader;

/**
 * Acts both as the IDE Addin entry point and as a DesignTimeConfigurator; initialize registers
 * getClass() with the engine as a configurator, and the engine then calls configure with document
 * contexts.
 */
public class FaceletsDTEAddin implements Addin, DesignTimeConfigurator
{
    public void initialize()
    {
        // Each support class is registered by fully qualified name, paired with this addin's class
        // name. Nested classes such as DesignTimeFaceletContext$TemplateManager use the binary
        // name with '$', the form that class loaders look up.
        DesignTimeWebAppClassLoader.registerClassToLoad(
            "oracle.jdevimpl.webapp.design.facelets.support.compiler.DesignTimeFaceletCompiler",
            "oracle.jdevimpl.webapp.design.facelets.addin.FaceletsDTEAddin"
            );

        DesignTimeWebAppClassLoader.registerClassToLoad(
            "oracle.jdevimpl.webapp.design.facelets.support.compiler.DesignTimeFaceletHandlerWrapper",
            "oracle.jdevimpl.webapp.design.facelets.addin.FaceletsDTEAddin"
            );

        DesignTimeWebAppClassLoader.registerClassToLoad(
            "oracle.jdevimpl.webapp.design.facelets.support.compiler.CompositeFaceletElement",
            "oracle.jdevimpl.webapp.design.facelets.addin.FaceletsDTEAddin"
            );

        DesignTimeWebAppClassLoader.registerClassToLoad(
            "oracle.jdevimpl.webapp.design.facelets.support.compiler.FaceletCompositionTagElement",
            "oracle.jdevimpl.webapp.design.facelets.addin.FaceletsDTEAddin"
            );

        DesignTimeWebAppClassLoader.registerClassToLoad(
            "oracle.jdevimpl.webapp.design.facelets.support.compiler.FaceletElement",
            "oracle.jdevimpl.webapp.design.facelets.addin.FaceletsDTEAddin"
            );

        DesignTimeWebAppClassLoader.registerClassToLoad(
            "oracle.jdevimpl.webapp.design.facelets.support.compiler.FaceletELExpressionHandler",
            "oracle.jdevimpl.webapp.design.facelets.addin.FaceletsDTEAddin"
            );

        DesignTimeWebAppClassLoader.registerClassToLoad(
            "oracle.jdevimpl.webapp.design.facelets.support.compiler.FaceletLiteralTextHandler",
            "oracle.jdevimpl.webapp.design.facelets.addin.FaceletsDTEAddin"
            );

        DesignTimeWebAppClassLoader.registerClassToLoad(
            "oracle.jdevimpl.webapp.design.facelets.support.compiler.FaceletTagElement",
            "oracle.jdevimpl.webapp.design.facelets.addin.FaceletsDTEAddin"
            );

        DesignTimeWebAppClassLoader.registerClassToLoad(
            "oracle.jdevimpl.webapp.design.facelets.support.compiler.FaceletTextElement",
            "oracle.jdevimpl.webapp.design.facelets.addin.FaceletsDTEAddin"
            );

        DesignTimeWebAppClassLoader.registerClassToLoad(
            "oracle.jdevimpl.webapp.design.facelets.support.compiler.FaceletTextHandler",
            "oracle.jdevimpl.webapp.design.facelets.addin.FaceletsDTEAddin"
            );

        DesignTimeWebAppClassLoader.registerClassToLoad(
            "oracle.jdevimpl.webapp.design.facelets.support.compiler.RemoveElement",
            "oracle.jdevimpl.webapp.design.facelets.addin.FaceletsDTEAddin"
            );

        DesignTimeWebAppClassLoader.registerClassToLoad(
            "oracle.jdevimpl.webapp.design.facelets.support.impl.DesignTimeFacelet",
            "oracle.jdevimpl.webapp.design.facelets.addin.FaceletsDTEAddin"
            );

        DesignTimeWebAppClassLoader.registerClassToLoad(
            "oracle.jdevimpl.webapp.design.facelets.support.impl.DesignTimeFaceletContext",
            "oracle.jdevimpl.webapp.design.facelets.addin.FaceletsDTEAddin"
            );

		DesignTimeWebAppClassLoader.registerClassToLoad(
			"oracle.jdevimpl.webapp.design.facelets.support.impl.DesignTimeFaceletContext$TemplateManager",
			"oracle.jdevimpl.webapp.design.facelets.addin.FaceletsDTEAddin"
			);

        DesignTimeWebAppClassLoader.registerClassToLoad(
            "oracle.jdevimpl.webapp.design.facelets.support.impl.DesignTimeFaceletFactory",
            "oracle.jdevimpl.webapp.design.facelets.addin.FaceletsDTEAddin"
            );

        DesignTimeWebAppClassLoader.registerClassToLoad(
            "oracle.jdevimpl.webapp.design.facelets.support.impl.DesignTimeResourceResolver",
            "oracle.jdevimpl.webapp.design.facelets.addin.FaceletsDTEAddin"
            );

        // DTEInterfaceManager and its nested DTEInterface are registered in the one-argument form.
        // FaceletsDesignTimeWebAppConfigurator builds a DTEInterface proxy in the web app loader,
        // and Proxy requires the interface to be visible from that loader.
        DesignTimeWebAppClassLoader.registerClassToLoad(
            "oracle.jdevimpl.webapp.design.facelets.support.DTEInterfaceManager"
            );

        DesignTimeWebAppClassLoader.registerClassToLoad(
            "oracle.jdevimpl.webapp.design.facelets.support.DTEInterfaceManager$DTEInterface"
            );

        DesignTimeWebAppClassLoader.registerClassToLoad(
            "oracle.jdevimpl.webapp.design.facelets.support.FaceletInterfaceHandler",
            "oracle.jdevimpl.webapp.design.facelets.addin.FaceletsDTEAddin"
            );

        // FaceletInterface and its nested FaceletAttribute also use the one-argument form, unlike
        // the handler and the compiler and impl classes above.
        DesignTimeWebAppClassLoader.registerClassToLoad(
            "oracle.jdevimpl.webapp.design.facelets.support.FaceletInterface"
            );

        DesignTimeWebAppClassLoader.registerClassToLoad(
            "oracle.jdevimpl.webapp.design.facelets.support.FaceletInterface$FaceletAttribute"
            );

        // TagAttribute and Classpath are suppressed here, and the per-web-app configurator
        // registers design-time replacements under these same two names, so the two lists must be
        // kept in step.
        DesignTimeWebAppClassLoader.registerClassToSuppress(
            "com.sun.facelets.tag.TagAttribute"
            );

        DesignTimeWebAppClassLoader.registerClassToSuppress(
            "com.sun.facelets.util.Classpath"
            );

        DesignTimeEngine designTimeEngine = DesignTimeEngine.getInstance();

        designTimeEngine.registerConfigurator(getClass());

        // The three class names below resolve through the addin's own loader; because they are
        // passed as strings in MetaClass, this method holds no direct reference to those classes.
        ClassLoader cl = getClass().getClassLoader();

        // The provider's isSupported accepts only nodes that FaceletsUtils reports as executed by
        // facelets.
        designTimeEngine.registerVisualEditorPathProvider(
            new MetaClass(cl,
                "oracle.jdevimpl.webapp.design.facelets.addin.FaceletsVisualEditorPathProvider"
                )
            );

        // This configurator installs class replacements and the render and DTE proxies for each
        // web app configured for facelets, and clears the proxies when the web app is destroyed.
        designTimeEngine.registerDesignTimeWebAppConfigurator(
            new MetaClass(cl,
                "oracle.jdevimpl.webapp.design.facelets.addin.FaceletsDesignTimeWebAppConfigurator"
                )
            );

        // This configurator sets the facelets tag and text render interfaces on document contexts
        // and requests.
        designTimeEngine.registerRenderConfigurator(
            new MetaClass(cl,
                "oracle.jdevimpl.webapp.design.facelets.addin.FaceletsRenderConfigurator"
                )
            );
    }

	public void configure(DesignTimeDocumentContext docContext)
	{
		// elExpression and elDeferredExpression, in the same namespace, both go to
		// ELExpressionActionRenderer, given by class name; any further EL element kind would need
		// its own addRenderer call.
		docContext.addRenderer(
			ImmutableXmlKey.createElementKey(
				"http://xmlns.oracle.com/jdev/webapp/facelets",
				"elExpression"),
			"oracle.jdevimpl.webapp.design.renderer.ELExpressionActionRenderer");

		docContext.addRenderer(
			ImmutableXmlKey.createElementKey(
				"http://xmlns.oracle.com/jdev/webapp/facelets",
				"elDeferredExpression"),
			"oracle.jdevimpl.webapp.design.renderer.ELExpressionActionRenderer");
	}
}
