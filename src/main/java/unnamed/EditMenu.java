package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import wen.wExplorer;

/**
 * Block menu of the selected row of an Editor. The flag bits come from Editor.commandAction:
 * 0x01 edit, 0x02 delete, 0x04 insert after, 0x08 insert before, 0x10 move up, 0x20 move down,
 * 0x40 duplicate, 0x80 replace. Labels are in bit order; actions keeps the bit of each item shown.
 */
public final class EditMenu extends List implements CommandListener {
    public static final String[] LABELS = { "Редактировать", "Удалить", "Вставить после",
            "Вставить до", "Переместить вверх", "Переместить вниз", "Дублировать", "Заменить" };

    public wExplorer explorer;
    // true picks the HTML insert menu, false the WML one
    public boolean isHtml;
    public int[] actions = new int[8];

    public EditMenu(wExplorer explorer, String caption, int flags, boolean isHtml) {
        super(caption, Choice.IMPLICIT);
        this.explorer = explorer;
        this.isHtml = isHtml;

        for (int i = 0; i < LABELS.length; i++) {
            if ((flags & (1 << i)) != 0) {
                // size() counts the items appended so far, so actions[k] holds the bit of list
                // item k. Flags 0x05 give actions {0x01, 0x04}.
                actions[size()] = 1 << i;
                append(LABELS[i], null);
            }
        }

        setSelectCommand(explorer.ok);
        addCommand(explorer.cancel);
        setCommandListener(this);
    }

    /**
     * Row actions rebuild the list through setString, which selects Editor.pendingIndex again;
     * the insert items open the insert menu in mode 2 (after), 3 (before) or 4 (replace).
     */
    public void commandAction(Command c, Displayable d) {
        Editor editor = (Editor) explorer.editor;

        if (c == explorer.ok) {
            // Only 0x80 reaches default, since each shown item holds one of the eight bits. Edit
            // and the insert items return at once; only delete, move and duplicate reach the
            // refresh below.
            switch (actions[getSelectedIndex()]) {
            case 0x01:
                editor.editLine(1);
                return;
            case 0x02:
                editor.deleteLine();
                break;
            case 0x04:
                showInsertMenu(2);
                return;
            case 0x08:
                showInsertMenu(3);
                return;
            case 0x10:
                editor.moveUp();
                break;
            case 0x20:
                editor.moveDown();
                break;
            case 0x40:
                editor.duplicateLine();
                break;
            default:
                showInsertMenu(4);
                return;
            }
        }

        // Also reached by cancel, or any command other than ok.
        editor.refresh();
    }

    /**
     * The editor kind fixed at construction decides which insert list opens.
     */
    public final void showInsertMenu(int mode) {
        if (isHtml)
            Display.getDisplay(explorer).setCurrent(new HtmlInsertMenu(explorer, mode));
        else
            Display.getDisplay(explorer).setCurrent(new WmlInsertMenu(explorer, mode));
    }
}
