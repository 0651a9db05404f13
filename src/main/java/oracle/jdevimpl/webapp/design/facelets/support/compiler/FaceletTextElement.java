package oracle.jdevimpl.webapp.design.facelets.support.compiler;

import com.sun.facelets.FaceletHandler;

public class FaceletTextElement extends CompositeFaceletElement {
  private final StringBuilder text = new StringBuilder();

  @Override
  public FaceletHandler createFaceletHandler() {
    _flushText();
    return super.createFaceletHandler();
  }

  /**
   * Order for children is important.  Text is written to a shared buffer
   * so we must flush it to the children prior to any structural changes to 
   * the children.
   */
  public void addChild(FaceletElement faceletElement) {
    _flushText();
    super.addChild(faceletElement);
  }

  public void writeText(String text) {
    this.text.append(text);
  }

  private void _flushText() {
    String text = this.text.toString();
    this.text.setLength(0);
    if (text.length() > 0) {
      addChild(new FaceletLiteralTextHandler(text));
    }
  }
}
