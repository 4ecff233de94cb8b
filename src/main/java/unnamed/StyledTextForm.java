/*
 * Edits a line of text wrapped in font markup. It adds a colour field and, in mode 1 when the
 * parsed text has a marquee tag, scroll-type and direction groups. buildText joins the opening
 * tags, the WML-escaped text, the closing tags and an optional line break.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

import wen.wExplorer;

public final class StyledTextForm extends TagForm {
    public TextField colorField;
    public ChoiceGroup behaviorGroup, directionGroup;

    public StyledTextForm(wExplorer wexplorer, String text, int mode) {
        super(wexplorer, text, mode, true);

        colorField = createColorField(super.settings);

        HtmlTag marquee;
        if (mode == 1 && (marquee = super.settings.findTag("marquee", false)) != null) {
            behaviorGroup = createScrollGroup(marquee);
            directionGroup = createDirectionGroup(marquee);
        }
    }

    public final String buildText() {
        // behaviorGroup and directionGroup stay null unless they were created, and buildTag then
        // writes empty behavior and direction values.
        String text = buildTag(super.fontChoice, super.sizeChoice, true, null, colorField.getString(), behaviorGroup,
            directionGroup);

        text += TextUtil.escapeWml(super.textField.getString());
        text += buildTag(super.fontChoice, super.sizeChoice, false, null, colorField.getString(), behaviorGroup,
            directionGroup);

        text += lineBreakTag(super.wrapChoice);
        return text;
    }
}
