package unnamed;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import wen.wExplorer;

/**
 * Image editor that also wraps the image in a link.
 */
public final class ImageLinkEditor extends ImageEditor {
   // Только в случае линкованного изображения.
   public TextField linkUrlField;
   
   
   public ImageLinkEditor(final wExplorer midlet, final String text, final int mode) {
      // False keeps the base class from creating wrapChoice. It is created here instead, after the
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
      linkUrlField = new TextField(
      "URL ссылки:",
      TextUtil.unescapeWml(url),
      150,
      TextField.URL);
      linkUrlField.setLayout(Item.LAYOUT_LEFT);
      append(linkUrlField);
      
      wrapChoice = createWrapGroup(parser);
   }
   
   
   public final String buildText() {
      String result = "";
      // All three values are escaped, and the image is placed inside the <a> element.
      result += "<a href=\"" + TextUtil.escapeWml(linkUrlField.getString());
      result += "\">";
      result += "<img src=\"" + TextUtil.escapeWml(urlField.getString());
      result += "\" alt=\"" + TextUtil.escapeWml(captionField.getString());
      result += "\"/></a>"; // <img/>
      result += lineBreakTag(wrapChoice);
      return result;
   }
   
}
