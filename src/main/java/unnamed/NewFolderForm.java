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
 * Asks for a new folder name. The caller sets pendingCmd to the task to queue and returnTo to
 * the screen that Cancel goes back to.
 */
public final class NewFolderForm
	extends Form implements CommandListener {

	public wExplorer explorer;
	public Displayable returnTo = null;
	public Task pendingCmd;
	public Alert errorAlert;
	public TextField nameField;
	public StringItem hintItem;

	public NewFolderForm(wExplorer midlet) {
		super("Создать папку");
		explorer = midlet;
		addCommand(explorer.cancel);
		hintItem = new StringItem("", "");
		append(hintItem);

		nameField = new TextField("Название папки", "", 12, TextField.ANY);
		append(nameField);

		addCommand(explorer.create);

		errorAlert = new Alert("Ошибка!!!",
							   "Имя папки может содержить только латинские буквы a-z,A-Z, цифры 0-9 и символы _ и -", null,
							   AlertType.ERROR);
		errorAlert.setTimeout(Alert.FOREVER);
		setCommandListener(this);
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == explorer.cancel) {
			// returnTo is used once and then cleared. A second Cancel does nothing.
			if (returnTo != null) {
				Display.getDisplay(explorer).setCurrent(returnTo);
				returnTo = null;
			}
		}
		else if (command == explorer.create) {
			// Create does nothing without pendingCmd. A valid name is handed over in
			// sourcePath. pendingCmd is not cleared, so pressing Create again queues it again.
			if (pendingCmd != null) {
				if (BrowserScreen.isValidName(nameField.getString())) {
					pendingCmd.sourcePath = nameField.getString();
					explorer.add_cmd(pendingCmd);
				}
				else {
					// The alert stays until dismissed, then returns to this form.
					Display.getDisplay(explorer).setCurrent(errorAlert, this);
				}
			}
		}
	}
}
