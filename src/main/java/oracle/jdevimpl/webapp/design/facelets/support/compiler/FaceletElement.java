package oracle.jdevimpl.webapp.design.facelets.support.compiler;

import com.sun.facelets.FaceletHandler;
import com.sun.facelets.tag.CompositeFaceletHandler;

/**
 *  FaceletElement is an interface which follows the Facelets Element model.
 *  
 *  In Facelets an Element is anything that requires to create an 
 *  FaceletHandler for runtime. Elements and Handler are intended to be 
 *  based on XML concepts. An Element models an XML entity.
 *
 *  In this desing time version of Facelets, we separate the Facelets Tree model
 *  in two: First and element tree, ehose Elements model individual XML entities
 *  such as a Tags, CDATA, or even text. The second tree, is the actual Handler
 *  tree which is equivalent to the actual Facelets runtime tree. The two trees
 *  are in sync, but as we update the Element tree, the handler tree is invalidated.
 *  
 *  FaceletElement is the base interface that defines the API which each element 
 *  is required to implement.  FaceletElement makes extensive use of the four 
 *  basic classes described below.
 *
 *  - CompositeFaceletElement: An handler that has Facelet Elements as children
 *  - FaceletTextElements: Text elements which can be broken up in
 *                         FaceletTextHandlers and FaceletTagElements.
 *  - FaceletTextHandler: text which we do not need to break up. These elements
 *                        are guarenteed not to have any facelets tags as children.
 *  = FaceletTagElement:   eExpresses a Facelets tag.
 *  - For HTML directives, use the FaceletTextElement + CompositeFaceletElement.
 *
 *  Unlike Faslet Elements which are completely immutable, Design Facelet Elements
 *  support modification (adding of children) and are a transient data structure.
 *  For efficiency, the compiler should always construct FaceletElements trees
 *  going forward.
 *
 */


public interface FaceletElement {

   public static final FaceletHandler EMPTY = 
      new CompositeFaceletHandler(new FaceletHandler[0]);

   public void addChild(FaceletElement child);
   
   public FaceletHandler createFaceletHandler();
}
