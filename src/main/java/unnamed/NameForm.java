package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import wen.wExplorer;

/**
 * Asks for a name; the extension is shown apart and kept. Mode 0 renames through pendingCmd. Modes
 * 1 and 2 (copy, move from the site) and 3 and 4 (copy, move from the phone) give the new name to
 * the source list's transferName; Вставить on a folder then finishes the transfer.
 */
public final class NameForm extends Form implements CommandListener {
	public wExplorer explorer;
	public int mode;
	public TextField nameField;
	public StringItem extensionItem;
	public StringItem hintItem;
	public Task pendingCmd;
	public Displayable returnTo;
	public Alert errorAlert;

	public NameForm(wExplorer explorer, String title, int mode) {
		super(title);
		this.explorer = explorer;
		this.mode = mode;
		addCommand(explorer.cancel);
		hintItem = new StringItem("", "");
		if (mode != 0) {
			hintItem.setText(((mode == 1 || mode == 3) ? "Копирование" : "Перемещение")
					+ " файла. Нажмите OK, затем выберите папку "
					+ (mode < 3 ? "в Файлменеджере" : "в Файлменеджере или на сайте (wExplorer)")
					+ " и нажмите \"Вставить\".");
		}
		append(hintItem);
		// Names are limited to 12 characters.
		nameField = new TextField("Имя", "", 12, TextField.ANY);
		append(nameField);
		extensionItem = new StringItem("Расширение:", "");
		append(extensionItem);
		addCommand(explorer.ok);
		// The text lists the allowed characters. BrowserScreen.isValidName does the actual check.
		errorAlert = new Alert("Ошибка!!!", "Имя может содержать только латинские буквы a-z,A-Z, цифры 0-9 и символы _ и -", null, AlertType.ERROR);
		errorAlert.setTimeout(Alert.FOREVER);
		setCommandListener(this);
	}

	// the list the copy or move starts from
	private BrowserScreen source() {
		// Modes 1 and 2 start from ftpm, and 3 and 4 from fm. Mode 0 never calls this.
		return mode < 3 ? (BrowserScreen) explorer.ftpm : (BrowserScreen) explorer.fm;
	}

	// Вставить is offered on the lists that can take the pending transfer
	private void updateCommands() {
		// A transfer from the phone may land in either list. A transfer from the site lands only
		// in fm.
		if (explorer.ftpm != null) {
			explorer.ftpm.setBusy(explorer.fm != null && explorer.fm.transferMode != 0);
		}
		if (explorer.fm != null) {
			explorer.fm.setBusy(explorer.fm.transferMode != 0 || explorer.ftpm != null && explorer.ftpm.transferMode != 0);
		}
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == explorer.cancel) {
			if (mode != 0) {
				// Cancel drops the pending transfer. The commands are then updated so that
				// Вставить goes away.
				source().clearTransfer();
				updateCommands();
			}
			Display.getDisplay(explorer).setCurrent(returnTo);
		} else if (command == explorer.ok) {
			String name = nameField.getString();
			if (!BrowserScreen.isValidName(name)) {
				// When the alert is dismissed, this form comes back with the typed name still in
				// place.
				Display.getDisplay(explorer).setCurrent(errorAlert, this);
				return;
			}
			String ext = extensionItem.getText();
			if (ext != null && ext.length() > 0) {
				// The extension is joined only when it is present. For example, "notes" and "txt"
				// give "notes.txt".
				name = name + "." + ext;
			}
			if (mode == 0) {
				// In mode 0, pendingCmd must be set before OK. It receives the full name as
				// targetPath.
				pendingCmd.targetPath = name;
				explorer.add_cmd(pendingCmd);
			} else {
				source().transferName = name;
				updateCommands();
				Display.getDisplay(explorer).setCurrent(returnTo);
			}
		}
	}
}
