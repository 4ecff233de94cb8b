package unnamed;

import javax.microedition.lcdui.Display;

import wen.wExplorer;

/**
 * Downloads a remote file over FTP into the editor, then queues a SaveFileTask for it. execute
 * returns 0 when done or when finished is set, 2 when net.replyCode is -1, and 1 after logging any
 * other failure.
 */
public final class FtpOpenFileTask
	extends Task {

	public String fileName;
	public boolean cp1251;
	public long size;

	/**
	 * size is passed on to transferBytes as the expected length.
	 */
	public FtpOpenFileTask(wExplorer explorer, String name, boolean cp1251,
					   long size) {
		super(explorer);
		this.fileName = name;
		this.cp1251 = cp1251;
		this.size = size;
	}

	public final int execute() {
		if (!explorer.loading.isShown()) {
			Display.getDisplay(explorer).setCurrent(explorer.loading);
		}

		// Image type is requested even for text, so the bytes arrive unchanged. The cp1251 flag
		// only picks the decoding below: CP1251 or UTF-8.
		if (explorer.net.sendCommand("type I") != 200) {
			// Every failure first shows the FTP list again, then picks the code: 2 for a dropped
			// connection, 1 otherwise.
			explorer.ftpm.showList();
			if (explorer.net.replyCode == -1) {
				return 2;
			}
			else {
				explorer.debug(new Exception("OpenFile err"));
				return 1;
			}
		}

		// finished is checked between steps so that no further command is sent once it is set.
		if (finished) {
			return 0;
		}

		// 227 is the FTP reply to PASV that carries the data address.
		if (explorer.net.sendCommand("pasv") != 227) {
			explorer.ftpm.showList();
			if (explorer.net.replyCode == -1) {
				return 2;
			}
			else {
				explorer.debug(new Exception("OpenFile err"));
				return 1;
			}
		}

		if (finished) {
			return 0;
		}

		if (!explorer.net.openDataConnection()) {
			explorer.ftpm.showList();
			if (explorer.net.replyCode == -1) {
				return 2;
			}
			else {
				explorer.debug(new Exception("OpenFile err"));
				return 1;
			}
		}

		if (finished) {
			return 0;
		}

		try {
			byte[] data = explorer.net.transferBytes("retr " +
										 explorer.ftpm.
										 currentPath +
										 "/" + fileName, null, size);
			if (finished) {
				return 0;
			}

			if (explorer.net.replyCode == -1) {
				return 2;
			}

			if (data != null) {
				try {
					if (cp1251) {
						explorer.editor.setString(TextUtil.decodeCp1251(data));
					}
					else {
						// Where UTF-8 is missing this throws. The catch below turns that into a
						// failed open.
						explorer.editor.setString(new String(data, "UTF-8"));
					}
					// The same name and cp1251 flag go to the save task.
					explorer.editor.setSaveTask(new SaveFileTask(explorer, fileName,
						cp1251, false));
					explorer.editor.refresh();
					return 0;
				}
				catch (Exception ex) {}
			}
		}
		catch (OutOfMemoryError ex) {
			// After running out of memory the connection is dropped and reopened. Control then
			// falls through to the failure path below.
			explorer.net.closeSafely();
			// gc runs after the close so that memory can be reclaimed before connect.
			System.gc();
			explorer.net.connect();
		}

		// no data came, it did not fit into memory, or the editor did not take it: report it as a
		// failed open
		explorer.ftpm.showList();
		if (explorer.net.replyCode == -1) {
			return 2;
		}
		explorer.debug(new Exception("OpenFile err"));
		return 1;
	}
}
