/*
 * A tag element for composition tags that adds nothing to FaceletTagElement's behaviour.
 */
package oracle.jdevimpl.webapp.design.facelets.support.compiler;

import com.sun.facelets.tag.Tag;
import com.sun.facelets.tag.TagLibrary;

public class FaceletCompositionTagElement extends FaceletTagElement {
  
  public FaceletCompositionTagElement(TagLibrary tagLibrary, String namespace, String name, Tag tag, String id) {
    super(tagLibrary, namespace, name, tag,id);
  }
}
