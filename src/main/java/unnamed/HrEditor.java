package unnamed;

import javax.microedition.lcdui.StringItem;

import wen.wExplorer;

/**
 * Form for a divider row (type 14). A divider has no fields, so the line is always "<hr/>".
 */
public final class HrEditor extends TagEditorForm {

    /**
     * line is not read; every divider gets the same form.
     */
    public HrEditor(wExplorer explorer, String line, int mode) {
        super(explorer, mode);
        append(new StringItem(null, "разделитель"));
    }

    public final String buildText() {
        return "<hr/>";
    }
}
