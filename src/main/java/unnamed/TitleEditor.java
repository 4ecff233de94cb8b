/*
 * Edits the top of a WML page, from the title up to the body opening tag. The first text in the
 * parsed fragment becomes the title, and the body tag's bgcolor, background, link and text
 * attributes fill four more fields. buildText writes a title element, closes the head and opens
 * the body, adding only the non-empty attributes.
 */
package unnamed;

import javax.microedition.lcdui.TextField;

import wen.wExplorer;

public final class TitleEditor
	extends TagEditorForm {

	public TextField titleField;
	public TextField bgColorField;
	public TextField linkColorField;
	public TextField textColorField;
	public TextField backgroundField;
	public HtmlParser wmlDoc;

	public TitleEditor(wExplorer explorer, String text, int encodingType) {
		super(explorer, encodingType);
		wmlDoc = new HtmlParser();
		wmlDoc.parse(text);
		int kind;
		String s1, s2;
		HtmlTag tag;

		kind = 0;
		// The title is the first text found from index 0, whatever tag it sits in. It is unescaped
		// here, while the other values are unescaped as their fields are built.
		if ( (s2 = wmlDoc.findTextFrom(kind)) != null) {
			s1 = TextUtil.unescapeWml(s2);
		}
		else {
			s1 = "";
		}
		String bgcolor = "";
		String link = "";
		String text_color = "";
		String background = "";

		// Any attribute missing from the body tag leaves its field empty.
		if ( (tag = wmlDoc.findTag("body", false)) != null) {
			String s;
			if ( (s = ( (String) tag.attributes.get("bgcolor"))) != null) {
				bgcolor = s;
			}
			if ( (s = ( (String) tag.attributes.get("background"))) != null) {
				background = s;
			}
			if ( (s = ( (String) tag.attributes.get("link"))) != null) {
				link = s;
			}
			if ( (s = ( (String) tag.attributes.get("text"))) != null) {
				text_color = s;
			}
		}

		// A TextField rejects initial text longer than its maximum size, so each field's size (16
		// characters here) grows to fit a longer value.
		titleField = new TextField("Заголовок:", s1, Math.max(16, s1.length()), TextField.ANY);
		titleField.setLayout(TextField.LAYOUT_LEFT);
		append(titleField);

		bgColorField = new TextField("Цвет фона:",
									 TextUtil.unescapeWml(bgcolor), Math.max(20, bgcolor.length()),
									 TextField.ANY);
		bgColorField.setLayout(TextField.LAYOUT_LEFT);
		append(bgColorField);

		linkColorField = new TextField("Цвет ссылок:",
									   TextUtil.unescapeWml(link), Math.max(20, link.length()),
									   TextField.ANY);
		linkColorField.setLayout(TextField.LAYOUT_LEFT);
		append(linkColorField);

		textColorField = new TextField("Цвет текста:",
									   TextUtil.unescapeWml(text_color), Math.max(20, text_color.length()),
									   TextField.ANY);
		textColorField.setLayout(TextField.LAYOUT_LEFT);
		append(textColorField);

		// The background image URL gets a URL-type field with room for 150 characters.
		backgroundField = new TextField("URL фонового рисунка:",
										TextUtil.unescapeWml(background), Math.max(150, background.length()),
										TextField.URL);
		backgroundField.setLayout(TextField.LAYOUT_LEFT);
		append(backgroundField);

	}

	/**
	 * The title element is always written, even when empty. Each body attribute is added only when
	 * its field is non-empty, in the order bgcolor, background, link, text. A title "Home" with
	 * bgcolor "#fff" gives <title>Home</title></head><body bgcolor="#fff">.
	 */
	public final String buildText() {
		String s = "<title>";
		s += TextUtil.escapeWml(titleField.getString());
		s += "</title></head><body";
		if (bgColorField.getString().length() > 0) {
			s += " bgcolor=\"";
			s += TextUtil.escapeWml(bgColorField.getString());
			s += "\"";
		}
		if (backgroundField.getString().length() > 0) {
			s += " background=\"";
			s += TextUtil.escapeWml(backgroundField.getString());
			s += "\"";
		}
		if (linkColorField.getString().length() > 0) {
			s += " link=\"";
			s += TextUtil.escapeWml(linkColorField.getString());
			s += "\"";
		}
		if (textColorField.getString().length() > 0) {
			s += " text=\"";
			s += TextUtil.escapeWml(textColorField.getString());
			s += "\"";
		}
		s += ">";
		return s;
	}

}
