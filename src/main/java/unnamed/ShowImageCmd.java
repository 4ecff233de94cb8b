/*
 * Downloads an image from the server's current folder and shows it in ImagePreviewForm. It sends
 * "type I" (expects 200), then "pasv" (227), opens the data connection and retrieves the file.
 * After each step a set finished flag ends it with 0. Returns 0 when shown, 2 on connection error,
 * 1 otherwise.
 */
package unnamed;

import javax.microedition.lcdui.Display;

import wen.wExplorer;

// server side image preview
public final class ShowImageCmd extends Task {
	public String name;
	public long size;

	public ShowImageCmd(wExplorer explorer, String name, long size) {
		super(explorer);
		this.name = name;
		this.size = size;
	}

	public final int execute() {
		if (!explorer.loading.isShown()) {
			Display.getDisplay(explorer).setCurrent(explorer.loading);
		}
		// binary type, passive mode, then the file over the data connection
		if (explorer.net.sendCommand("type I") == 200) {
			if (finished) {
				return 0;
			}
			if (explorer.net.sendCommand("pasv") == 227) {
				if (finished) {
					return 0;
				}
				if (explorer.net.openDataConnection()) {
					if (finished) {
						return 0;
					}
					// The listed size tells transferBytes how many bytes to expect; null means the
					// transfer failed.
					byte[] data = explorer.net.transferBytes("retr " + explorer.ftpm.currentPath + "/" + name, null, size);
					if (finished) {
						return 0;
					}
					if (data != null) {
						ImagePreviewForm form = new ImagePreviewForm(explorer, name);
						form.addImage(data);
						// OK returns to the list
						form.parent = explorer.ftpm.list;
						Display.getDisplay(explorer).setCurrent(form);
						return 0;
					}
				}
			}
		}
		// Any failed step ends here with the list shown again.
		explorer.ftpm.showList();
		if (explorer.net.replyCode == -1) {
			return 2;
		}
		explorer.debug(new Exception("ShowImage err"));
		return 1;
	}
}
