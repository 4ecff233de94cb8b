/*
 * Shows the facts FileInfoTask gathers about a file on the phone as labelled rows and waits for
 * OK. The caller sets returnScreen after the constructor, as FileInfoTask does with the file
 * manager list.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

import wen.wExplorer;

/**
 * Read-only form with a file's folder, name, date and size. OK goes back to returnScreen.
 */
public final class FileInfoForm extends Form implements CommandListener {
	public wExplorer explorer;
	public Displayable returnScreen;

	public FileInfoForm(wExplorer explorer, String folder, String name, String date, long size) {
		super("Инфо о файле");
		this.explorer = explorer;
		addCommand(explorer.ok);
		addLine("Папка:", folder);
		addLine("Имя:", name);
		addLine("Дата:", date);
		// The size comes from FileStorage.getSize, so a folder or an unreadable file shows "-1".
		addLine("Размер:", "" + size);
		setCommandListener(this);
	}

	private void addLine(String label, String text) {
		StringItem item = new StringItem(label, text);
		// Each label and value pair ends its row.
		item.setLayout(Item.LAYOUT_NEWLINE_AFTER);
		append(item);
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == explorer.ok) {
			// OK is the only command added, so no other command reaches here.
			Display.getDisplay(explorer).setCurrent(returnScreen);
		}
	}
}
