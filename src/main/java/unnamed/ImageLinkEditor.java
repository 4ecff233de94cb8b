package unnamed;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import wen.wExplorer;

/**
 * Image editor that also wraps the image in a link.
 */
public final class ImageLinkEditor extends ImageEditor {
   // Только в случае линкованного изображения.
   public TextField urlField2;
   
   
   public ImageLinkEditor(final wExplorer midlet, final String text, final int mode) {
      // False keeps the base class from creating linkChoice. It is created here instead, after the
      // link URL field is appended.
      super(midlet, text, mode, false);
      
      String url = "http://";
      HtmlTag tag;
      if ((tag = parser.findTag("a", false)) != null) {
         final String href;
         if ((href = (String) tag.attributes.get("href")) != null) {
            url = href;
         }
      }
      urlField2 = new TextField(
      "URL ссылки:",
      TextUtil.unescapeWml(url),
      150,
      TextField.URL);
      urlField2.setLayout(Item.LAYOUT_LEFT);
      append(urlField2);
      
      linkChoice = createWrapGroup(parser);
   }
   
   
   public final String buildText() {
      String result = "";
      // All three values are escaped, and the image is placed inside the <a> element.
      result += "<a href=\"" + TextUtil.escapeWml(urlField2.getString());
      result += "\">";
      result += "<img src=\"" + TextUtil.escapeWml(urlField.getString());
      result += "\" alt=\"" + TextUtil.escapeWml(captionField.getString());
      result += "\"/></a>"; // <img/>
      result += lineBreakTag(linkChoice);
      return result;
   }
   
}
