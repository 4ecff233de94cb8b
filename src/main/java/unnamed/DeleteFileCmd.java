package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;

import wen.wExplorer;

// server side file delete
public final class DeleteFileCmd extends Task {
	public String name;
	public int index;

	public DeleteFileCmd(wExplorer explorer, String name, int index) {
		super(explorer);
		this.name = name;
		this.index = index;
	}

	/**
	 * Returns 2 on a connection error, otherwise 0, also when finished is set after the command.
	 */
	public final int execute() {
		if (!explorer.loading.isShown()) {
			Display.getDisplay(explorer).setCurrent(explorer.loading);
		}
		int result = explorer.net.sendCommand("dele " + explorer.ftpm.currentPath + "/" + name);
		if (finished) {
			return 0;
		}
		// 250: file deleted, the row leaves the list and the listing
		if (result == 250) {
			// Both removals take the same index, so the list rows and the listing entries must
			// stay in the same order.
			explorer.ftpm.deleteItem(index);
			explorer.ftpm.listing.removeEntry(index);
			// keep the root's last index page protected
			if (name.equals("index.wml")) {
				explorer.ftpm.listing.hasIndexWml = false;
			} else if (name.equals("index.html")) {
				explorer.ftpm.listing.hasIndexHtml = false;
			}
			explorer.ftpm.showList();
			return 0;
		} else if (result == -1) {
			// connection error
			return 2;
		}
		// the list shows first, then the alert over it
		if (explorer.loading.isShown()) {
			explorer.ftpm.showList();
		}
		// A failed sleep is ignored and the alert is still shown.
		try {
			Thread.sleep(1000);
		} catch (Exception e) {
		}
		Alert alert = new Alert(errorPrefix, "Файл \"" + name + "\" не удалён!", null, AlertType.ERROR);
		alert.setTimeout(Alert.FOREVER);
		Display.getDisplay(explorer).setCurrent(alert, explorer.ftpm.list);
		return 0;
	}
}
