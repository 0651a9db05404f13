package oracle.jdevimpl.webapp.design.facelets.support.compiler;

import com.sun.facelets.FaceletContext;

/**
 * This Element renderes a text into the response. For performance, it does 
 * not use accumulate the text for rendering through another object.
 *
 */
public final class FaceletLiteralTextHandler extends FaceletTextHandler {

  private final String text;

  public FaceletLiteralTextHandler(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }


  // Because we know the text will not have EL expression, we can
  // do this
  public String getText(FaceletContext faceletContext) {
    return getText();
  }
}
