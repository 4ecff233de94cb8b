package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import wen.wExplorer;

/**
 * Insert list of the WML editor. Back links, buttons and submits have no form of their own: their
 * line is written at once, with the c marker so that the WML code form keeps their kind.
 */
public final class WmlInsertMenu extends InsertBase {
    public static String cardLabel = "Карточка";
    public static String backLabel = "Ссылка назад";
    public static String buttonLabel = "Кнопка";
    public static String submitLabel = "Отправить";
    public static String wmlLabel = "WML код";

    // 2 insert after, 3 insert before, 4 replace
    public int mode;

    /**
     * The mode is passed on unchanged to every form this menu opens and to writeLine, so a form or
     * written line lands after, before or in place of the current line as the menu was opened.
     */
    public WmlInsertMenu(wExplorer explorer, int mode) {
        super(explorer, TagEditorForm.titleFor(mode));
        this.mode = mode;

        // the order must match the cases in commandAction
        appendTypes();
        // These five rows come after the appendTypes rows and are handled as indices 8 to 12 in
        // commandAction: card 8, back link 9, button 10, submit 11, WML code 12.
        append(cardLabel, null);
        append(backLabel, null);
        append(buttonLabel, null);
        append(submitLabel, null);
        append(wmlLabel, null);
    }

    /**
     * Opens the form WmlEditor.editLine uses for the chosen type, with empty text; the other
     * kinds are written at once.
     */
    public void commandAction(Command cmd, Displayable _s) {
        TagEditorForm form;
        String line;

        // Any command other than ok inserts nothing and only refreshes the editor.
        if (cmd == explorer.ok) {
            switch (getSelectedIndex()) {
            case 0:
                form = new TagForm(explorer, "", mode);
                break;
            case 1:
                form = new LinkEditor(explorer, "", mode, false);
                break;
            case 2:
                form = new ImageEditor(explorer, "", mode);
                break;
            case 3:
                form = new ParagraphForm(explorer, "", mode, false);
                break;
            case 5:
                form = new ImageLinkEditor(explorer, "", mode);
                break;
            case 6:
                form = new InputForm(explorer, "", mode);
                break;
            case 7:
                form = new SelectForm(explorer, "", mode, false);
                break;
            case 8:
                // a new card closes the card before it and opens its first paragraph
                form = new CardForm(explorer, "", mode, false);
                break;
            case 12:
                form = new SourceForm(explorer, "", mode, 'w');
                break;
            // Indices 4, 9 and 10 are matched by number; every other index reaching here gets the
            // submit line.
            default:
                if (getSelectedIndex() == 4)
                    line = "<br/>";
                else if (getSelectedIndex() == 9)
                    line = "<!--c--><anchor>Назад<prev/></anchor><br/>";
                else if (getSelectedIndex() == 10)
                    line = "<!--c--><do type=\"accept\" label=\"OK\"><go href=\"http://\"/></do>";
                else
                    line = "<!--c--><anchor>Отправить<go href=\"http://\" method=\"post\"></go></anchor><br/>";

                writeLine(line, mode);
                return;
            }

            // Every path that reaches this line has set form, because the default branch returns
            // first.
            Display.getDisplay(explorer).setCurrent(form);
            return;
        }

        explorer.editor.refresh();
    }
}
