/*
 * Builds an edit form for one input tag. The constructor parses the given tag text and reads the
 * name, value, title, maxlength and type attributes of the input tag the parser finds, filling one
 * field per attribute. buildText then writes the edited values back as a new self-closing input
 * tag, followed by the line-break text for the choice in wrapChoice. Attribute text is unescaped
 * on the way in and escaped on the way out through TextUtil.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import wen.wExplorer;

public final class InputForm extends TagEditorForm {
    public TextField nameField;
    public TextField valueField;
    public TextField titleField;
    public TextField maxLengthField;
    public ChoiceGroup typeGroup;
    public ChoiceGroup wrapChoice;
    public HtmlParser parser;

    public InputForm(wExplorer midlet, String tagText, int mode) {
        super(midlet, mode);
        parser = new HtmlParser();
        parser.parse(tagText);
        String name = "";
        String value = "";
        String title = "";
        // These defaults apply when the tag or an attribute is missing.
        String maxLength = "999";
        String type = "text";
        HtmlTag inputTag;
        if ((inputTag = parser.findTag("input", false)) != null) {
            String nameAttr;
            if ((nameAttr = (String)inputTag.attributes.get("name")) != null) {
                name = nameAttr;
            }
            String valueAttr;
            if ((valueAttr = (String)inputTag.attributes.get("value")) != null) {
                value = valueAttr;
            }
            String titleAttr;
            if ((titleAttr = (String)inputTag.attributes.get("title")) != null) {
                title = titleAttr;
            }
            String maxLengthAttr;
            if ((maxLengthAttr = (String)inputTag.attributes.get("maxlength")) != null) {
                maxLength = maxLengthAttr;
            }
            String typeAttr;
            if ((typeAttr = (String)inputTag.attributes.get("type")) != null) {
                // type is lower-cased, so "PASSWORD" still selects the password choice.
                type = typeAttr.toLowerCase();
            }
        }
        // Each field's maximum is the larger of a fixed size and the raw attribute length.
        // Unescaping only shortens text, so the unescaped value always fits the field's size
        // check. A 40-character name gets a 40-character field instead of 30.
        append(nameField = new TextField("Название:", TextUtil.unescapeWml(name), Math.max(30, name.length()), TextField.ANY));
        nameField.setLayout(Item.LAYOUT_LEFT);
        append(valueField = new TextField("Значение по умолч.:", TextUtil.unescapeWml(value), Math.max(100, value.length()), TextField.ANY));
        valueField.setLayout(Item.LAYOUT_LEFT);
        append(titleField = new TextField("Заголовок:", TextUtil.unescapeWml(title), Math.max(16, title.length()), TextField.ANY));
        titleField.setLayout(Item.LAYOUT_LEFT);
        // Raw attribute text goes into a NUMERIC field of 3 characters, or as many as the value has.
        // A value that is not a number gets a field of any text, as the NUMERIC one rejects it.
        int maxLengthType = TextField.NUMERIC;
        try {
            Integer.parseInt(maxLength);
        } catch (NumberFormatException e) {
            maxLengthType = TextField.ANY;
        }
        append(maxLengthField = new TextField("Размер:", maxLength, Math.max(3, maxLength.length()), maxLengthType));
        maxLengthField.setLayout(Item.LAYOUT_LEFT);
        append(typeGroup = new ChoiceGroup("Тип:", ChoiceGroup.EXCLUSIVE, new String[] {"текст", "пароль"}, new Image[] {null, null}));
        // Only the type "password" selects the second choice. Any other type, for example
        // "hidden", selects the first and is written back as "text".
        typeGroup.setSelectedFlags(new boolean[] { !type.equals("password"), type.equals("password") });
        wrapChoice = createWrapGroup(parser);
    }

    /**
     * Attributes are written in a fixed order: type, name, title, maxlength, value. name is always
     * written, even when empty, while the other three are left out when their field is empty. For
     * example, password type, name "pw" and maxlength "8" give <input type="password" name="pw"
     * maxlength="8"/> followed by the line-break text.
     */
    public final String buildText() {
        String tag = new StringBuffer().append("<input type=\"").append(typeGroup.getSelectedIndex() == 1 ? "password" : "text").toString();
        tag = new StringBuffer().append(tag).append("\" name=\"").toString();
        tag = new StringBuffer().append(tag).append(TextUtil.escapeWml(nameField.getString())).toString();
        tag = new StringBuffer().append(tag).append("\"").toString();
        if (titleField.getString().length() > 0) {
            tag = new StringBuffer().append(tag).append(" title=\"").toString();
            tag = new StringBuffer().append(tag).append(TextUtil.escapeWml(titleField.getString())).toString();
            tag = new StringBuffer().append(tag).append("\"").toString();
        }
        if (maxLengthField.getString().length() > 0) {
            tag = new StringBuffer().append(tag).append(" maxlength=\"").toString();
            tag = new StringBuffer().append(tag).append(TextUtil.escapeWml(maxLengthField.getString())).toString();
            tag = new StringBuffer().append(tag).append("\"").toString();
        }
        if (valueField.getString().length() > 0) {
            tag = new StringBuffer().append(tag).append(" value=\"").toString();
            tag = new StringBuffer().append(tag).append(TextUtil.escapeWml(valueField.getString())).toString();
            tag = new StringBuffer().append(tag).append("\"").toString();
        }
        tag = new StringBuffer().append(tag).append("/>").toString();
        tag = new StringBuffer().append(tag).append(lineBreakTag(wrapChoice)).toString();
        return tag;
    }
}
