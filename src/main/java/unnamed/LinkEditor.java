package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import wen.wExplorer;

/**
 * Form for a text link. With advanced set the font group has the strike, marquee and blink
 * options, as TagForm's heading form.
 */
public class LinkEditor extends TagEditorForm {
    public HtmlParser parser;
    public TextField urlField;
    public TextField labelField;
    public ChoiceGroup fontChoice;
    public ChoiceGroup sizeChoice;
    public ChoiceGroup wrapChoice;

    public LinkEditor(wExplorer explorer, String text, int mode, boolean advanced) {
        super(explorer, mode);

        parser = new HtmlParser();
        parser.parse(text);

        // Defaults used when the a tag, its href or the link text is absent.
        String url = "http://";
        String label = "";
        String value;
        HtmlTag tag;

        if ((tag = parser.findTag("a", false)) != null
                && (value = (String) tag.attributes.get("href")) != null)
            url = value;

        // Searched from node 0, not from the a tag.
        if ((value = parser.findTextFrom(0)) != null)
            label = value;

        // Values are unescaped for editing and escaped again in buildText.
        urlField = new TextField("URL ссылки:", TextUtil.unescapeWml(url), 150, TextField.URL);
        urlField.setLayout(Item.LAYOUT_LEFT);
        append(urlField);

        labelField = new TextField("Текст:", TextUtil.unescapeWml(label), 1000, TextField.ANY);
        labelField.setLayout(Item.LAYOUT_LEFT);
        append(labelField);

        fontChoice = createFontGroup(parser, advanced);
        sizeChoice = createSizeGroup(parser);
        wrapChoice = createWrapGroup(parser);
    }

    /**
     * The styling goes inside the link, e.g. "<a href=\"x\"><b>y</b></a><br/>".
     */
    public String buildText() {
        String text = "<a href=\"" + TextUtil.escapeWml(urlField.getString()) + "\">";
        // true gives the opening style tags and false the closing ones, so the label sits between
        // them.
        text += buildTag(fontChoice, sizeChoice, true);
        text += TextUtil.escapeWml(labelField.getString());
        text += buildTag(fontChoice, sizeChoice, false);
        text += "</a>";
        // Written after </a>, so the break lies outside the link.
        text += lineBreakTag(wrapChoice);
        return text;
    }
}
