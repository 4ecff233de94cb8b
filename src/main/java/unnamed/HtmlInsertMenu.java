package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import wen.wExplorer;

/**
 * Insert list of the HTML editor. HEADER only captions the title row: a page has one title (its
 * line closes head and opens body), so it is not offered here.
 */
public final class HtmlInsertMenu extends InsertBase {
    public static String HEADER = "Заголовок";
    public static String HTML_CODE = "HTML код";

    // 2 insert after, 3 insert before, 4 replace
    public int mode;

    public HtmlInsertMenu(wExplorer explorer, int mode) {
        super(explorer, TagEditorForm.titleFor(mode));
        this.mode = mode;

        // the order must match the cases in commandAction
        appendTypes();
        // Appended last, so only the default case reaches it.
        append(HTML_CODE, null);
    }

    /**
     * Opens the form HtmlEditor.editLine uses for the chosen type, with empty text; a line
     * break has no fields and is written at once.
     */
    public void commandAction(Command cmd, Displayable _s) {
        TagEditorForm form;

        if (cmd == explorer.ok) {
            switch (getSelectedIndex()) {
            case 0:
                // Each form starts from empty text, so it opens with its defaults. mode says where
                // the built line goes.
                form = new StyledTextForm(explorer, "", mode);
                break;
            case 1:
                form = new StyledLinkEditor(explorer, "", mode);
                break;
            case 2:
                form = new ImageEditor(explorer, "", mode);
                break;
            case 3:
                form = new BackgroundColorForm(explorer, "", mode, false);
                break;
            case 4:
                writeLine("<br/>", mode);
                return;
            case 5:
                form = new ImageLinkEditor(explorer, "", mode);
                break;
            case 6:
                form = new InputForm(explorer, "", mode);
                break;
            case 7:
                form = new SelectForm(explorer, "", mode, true);
                break;
            default:
                // Any index past 7, in practice only HTML code, opens the source form.
                form = new HtmlSourceForm(explorer, "", mode);
            }

            Display.getDisplay(explorer).setCurrent(form);
            return;
        }

        // Cancel returns to the editor without inserting.
        explorer.editor.refresh();
    }
}
