/*
 * Prefills a background-colour text field on the paragraph form from the style attribute of the p
 * tag the parser finds. The style string is split on semicolons and each part on a colon. A pair
 * whose key is exactly background-color supplies the value; when none matches, the whole style
 * string is kept.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.TextField;

import wen.wExplorer;

public final class BackgroundColorForm extends ParagraphForm {
    public BackgroundColorForm(wExplorer wexplorer, String text, int mode,
            boolean isFirst) {
        super(wexplorer, text, mode, isFirst);

        String bgColor = "";

        HtmlTag p_tag;
        String style;

        if ((p_tag = parser.findTag("p", false)) != null
                && (style = (String) p_tag.attributes.get("style")) != null) {
            bgColor = style;

            Vector pair, kv = TextUtil.split(style, ';');

            // For color:red;background-color:#fff the second pair yields #fff, and if several
            // pairs match, the last one wins.
            for (int i = 0; i < kv.size(); ++i)
                if ((pair = TextUtil.split((String) kv.elementAt(i), ':'))
                        .size() == 2)
                    if (((String) pair.elementAt(0))
                            .equals("background-color"))
                        bgColor = (String) pair.elementAt(1);
        }

        bgColorField = new TextField("Цвет фона:", TextUtil
                .unescapeWml(bgColor), Math.max(20, bgColor.length()), TextField.ANY);

        bgColorField.setLayout(TextField.LAYOUT_LEFT);
        append(bgColorField);
    }
}
