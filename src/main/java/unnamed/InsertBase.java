/*
 * Base menu listing the element types an editor can insert. Selecting a row fires explorer.ok into
 * the subclass's commandAction, and subclasses place finished lines through writeLine.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import wen.wExplorer;

abstract public class InsertBase extends List implements CommandListener {
	public static String typeText = "Текст";
	public static String typeLink = "Ссылка";
	public static String typeImage = "Картинка";
	public static String typeAlign = "Выравнивание";
	public static String typeLineBreak = "Перенос";
	public static String typeImageLink = "Картинка с ссылкой";
	public static String typeInputField = "Поле ввода";
	public static String typeChoose = "Выбор";

	public wExplorer explorer;

	public InsertBase(wExplorer explorer, String title) {
		super(title,Choice.IMPLICIT);
		this.explorer = explorer;
		// Selection and cancel both reach this list's own listener, which is set just below.
		setSelectCommand(explorer.ok);
		addCommand(explorer.cancel);
		setCommandListener(this);
	}

	abstract public void commandAction(Command cmd, Displayable _s);

	// The element types both editors insert, as items 0 to 7 of the list.
	public final void appendTypes() {
		append(typeText, null);
		append(typeLink, null);
		append(typeImage, null);
		append(typeAlign, null);
		append(typeLineBreak, null);
		append(typeImageLink, null);
		append(typeInputField, null);
		append(typeChoose, null);
	}

	// Writes an element that has no form: after (mode 2), before (3) or instead of (4) the
	// selected row, then shows the editor.
	public final void writeLine(String line, int mode) {
		// The cast throws if explorer.editor does not hold an Editor.
		Editor editor = (Editor) explorer.editor;
		// With row 3 selected, mode 2 inserts at index 4, below the row, and mode 3 inserts at
		// index 3, pushing the row down. Any other mode, not only 4, replaces the selected row.
		if (mode == 2)
			editor.insertLine(line, editor.getSelectedIndex() + 1);
		else if (mode == 3)
			editor.insertLine(line, editor.getSelectedIndex());
		else
			editor.setLine(line);
		editor.refresh();
	}
}
