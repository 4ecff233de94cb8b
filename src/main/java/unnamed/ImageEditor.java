package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import wen.wExplorer;

/**
 * Form for editing an <img> tag, optionally with a line-break choice.
 */
public class ImageEditor extends TagEditorForm {
   public TextField captionField;
   public TextField urlField;
   public ChoiceGroup wrapChoice;
   public boolean withWrap;
   public HtmlParser parser;
   
   
   public ImageEditor(
   final wExplorer midlet,
   final String text,
   final int mode)
   {
      // Defaults to including the line-break choice.
      this(midlet, text, mode, true);
   }
   
   
   public ImageEditor(
   final wExplorer midlet,
   final String text,
   final int mode,
   final boolean withWrap)
   {
      super(midlet, mode);
      
      this.withWrap = withWrap;
      
      parser = new HtmlParser();
      parser.parse(text);
      HtmlTag tag;
      
      // URL изображения, подпись.
      String url = "http://";
      // Defaults used when the img tag or its attribute is absent.
      String caption = ".";
      if ((tag = parser.findTag("img", false)) != null) {
         String attr;
         if ((attr = (String) tag.attributes.get("src")) != null) {
            url = attr;
         }
         if ((attr = (String) tag.attributes.get("alt")) != null) {
            caption = attr;
         }
      }
      // The maximum sizes, 150 here and 32 for the caption, grow to hold a longer value, since the
      // TextField constructor throws on initial text past them. Values are unescaped for editing
      // and escaped again in buildText.
      urlField = new TextField(
      "URL картинки:",
      TextUtil.unescapeWml(url),
      Math.max(150, url.length()),
      TextField.URL);
      urlField.setLayout(Item.LAYOUT_LEFT);
      append(urlField);
      captionField = new TextField(
      "Подпись:",
      TextUtil.unescapeWml(caption),
      Math.max(32, caption.length()),
      TextField.ANY);
      captionField.setLayout(Item.LAYOUT_LEFT);
      append(captionField);
      
      if (withWrap) {
         wrapChoice = createWrapGroup(parser);
      }
   }
   
   
   public String buildText() {
      String result = "";
      result += "<img src=\"" + TextUtil.escapeWml(urlField.getString());
      result += "\" alt=\"" + TextUtil.escapeWml(captionField.getString());
      result += "\"/>"; // <img/>
      // wrapChoice exists only when the editor was built with withWrap set, so it is read only then.
      if (withWrap) {
         result += lineBreakTag(wrapChoice);
      }
      return result;
   }
   
}
