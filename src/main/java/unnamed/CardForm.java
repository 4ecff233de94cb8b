/*
 * Edits the opening tag of a WML card. The constructor parses the given text and reads the card's
 * title, id and ontimer attributes and the timer's value into four text fields. buildText then
 * builds a new card opening tag from whatever the fields hold. When lastCard is false, the result
 * first closes the current paragraph and card, so the new card follows the existing one. When
 * wmlDoc reports size zero, a centred paragraph is opened after the tag.
 */
package unnamed;

import javax.microedition.lcdui.TextField;

import wen.wExplorer;

public final class CardForm
	extends TagEditorForm {

	public TextField titleField;
	public TextField idField;
	public TextField urlField;
	public TextField delayField;
	public boolean lastCard;
	public HtmlParser wmlDoc;

	public CardForm(wExplorer exp, String text, int text_encoding_type,
					boolean lastCard) {
		super(exp, text_encoding_type);
		this.lastCard = lastCard;
		wmlDoc = new HtmlParser();
		wmlDoc.parse(text);
		String s1 = "";
		String s2 = "";
		String s3 = "";
		// The default id is "c" plus one more than the count from countDownBlocked, so a count of
		// 2 gives "c3". It is used only when the card tag has no id attribute.
		String s4 = "c" + (((Editor) exp.editor).countDownBlocked() + 1);
		HtmlTag tag;
		// Any attribute missing from the card tag keeps its default: an empty title, an empty
		// ontimer and the generated id.
		if ( (tag = wmlDoc.findTag("card", false)) != null) {
			String s;
			if ( (s = ( (String) tag.attributes.get("title"))) != null) {
				s1 = s;
			}
			if ( (s = ( (String) tag.attributes.get("id"))) != null) {
				s4 = s;
			}
			if ( (s = ( (String) tag.attributes.get("ontimer"))) != null) {
				s2 = s;
			}
		}

		// Each field's size grows to fit a longer value, since a TextField rejects initial text past
		// its maximum size.
		titleField = new TextField("Карта:", TextUtil.unescapeWml(s1), Math.max(16, s1.length()),
								   TextField.ANY);
		titleField.setLayout(TextField.LAYOUT_LEFT);
		append(titleField);

		idField = new TextField("ID:", TextUtil.unescapeWml(s4), Math.max(16, s4.length()),
								TextField.ANY);
		idField.setLayout(TextField.LAYOUT_LEFT);
		append(idField);

		urlField = new TextField(
			"URL для переадресации(если не нужно оставьте пустым):",
			TextUtil.unescapeWml(s2), Math.max(150, s2.length()), TextField.URL);
		urlField.setLayout(TextField.LAYOUT_LEFT);
		append(urlField);

		// The delay comes from a separate timer tag, not from the card tag. Without one, the delay
		// field starts empty.
		if ( (tag = wmlDoc.findTag("timer", false)) != null) {
			String s;
			if ( (s = ( (String) tag.attributes.get("value"))) != null) {
				s3 = s;
			}
		}

		// The delay is in tenths of a second. Three digits allow at most 999, which is 99.9 s; a
		// longer value gets a longer field.
		delayField = new TextField(
			"Переадресовывать через (в 0,1 сек):", TextUtil.unescapeWml(s3),
			Math.max(3, s3.length()), TextField.NUMERIC);
		delayField.setLayout(TextField.LAYOUT_LEFT);
		append(delayField);

	}

	public final String buildText() {
		String s = "";
		if (!lastCard) {
			// The card being inserted is not the last one, so the paragraph and card before it are
			// closed ahead of the new tag.
			s += "</p></card>";
		}

		s += "<card";
		if (idField.getString().length() > 0) {
			s += " id=\"";
			s += TextUtil.escapeWml(idField.getString());
			s += "\"";
		}

		if (titleField.getString().length() > 0) {
			s += " title=\"";
			s += TextUtil.escapeWml(titleField.getString());
			s += "\"";
		}

		// ontimer and the timer are written only when both the URL and the delay are non-empty.
		// Otherwise both are dropped, so a URL "next.wml" with an empty delay and id "c1" gives
		// just <card id="c1">.
		if (urlField.getString().length() > 0 &&
			delayField.getString().length() > 0) {
			s += " ontimer=\"";
			s += TextUtil.escapeWml(urlField.getString());
			s += "\"><timer value=\"";
			// The delay is not escaped, since the NUMERIC field holds only digits.
			s += delayField.getString();
			s += "\"/>";
		}
		else {
			s += ">";
		}

		// Nothing was parsed from the original text, so a paragraph is opened for the card's
		// content to follow.
		if (wmlDoc.size() == 0) {
			s += "\n<p align=\"center\">";
		}
		return s;
	}
}
