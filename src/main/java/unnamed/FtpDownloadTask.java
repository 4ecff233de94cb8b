package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;

import wen.wExplorer;

// ftp -> local file
public final class FtpDownloadTask extends Task {

	// remote source file
	public String remotePath;
	// local destination file
	public String fileName;
	// local destination directory
	public String returnPath;
	// type of download
	public int mode;
	// download file size
	public long size;

	/**
	 * A type of 2 also deletes the remote file after a successful copy.
	 */
	public FtpDownloadTask(wExplorer explorer, String remote, String name, int type, String deviceDir, long fileSize) {
		// pass explorer
		super(explorer);

		// set remote file
		remotePath = remote;
		// set file name
		fileName = name;
		// set download mode
		mode = type;
		// set destination directory
		returnPath = deviceDir;
		// set download size
		size = fileSize;
	}

	/**
	 * Returns 0 when done, stopped, or refused because the target exists; 2 on connection loss or
	 * FTP failure; 1 on other failures.
	 */
	public final int execute() {
		// destination stream, open until the file is complete
		OutputStream fileOut = null;
		try {
			// check file system object
			if (explorer.fsa != null) {
				// set destination path
				explorer.fsa.setPath(fileName);
				// check destination file existence
				if (explorer.fsa.exists()) {
					// stay in the folder the file manager shows
					explorer.fm.currentPath = explorer.fm.listing.baseUrl;
					// return to file manager
					if (explorer.loading.isShown()) {
						explorer.fm.showList();
					}
					// wait a second
					try {
						// Pause so the file manager is showing before the alert is placed over it.
						Thread.sleep(1000);
					} catch (Exception ex) {}
					// warn not to overwrite existing file
					Alert alert = new Alert(errorPrefix, "Файл \"" + fileName + alreadyExistsSuffix, null, AlertType.ERROR);
					alert.setTimeout(Alert.FOREVER);
					// show alert over file manager
					Display.getDisplay(explorer).setCurrent(alert, explorer.fm.list);
					// An existing local file is never overwritten.
					return 0;
				}
				// open stream to destination file
				fileOut = explorer.fsa.openOutputStream();
				// check destination stream
				if (fileOut != null) {
					// show progress dialog
					if (!explorer.loading.isShown()) {
						Display.getDisplay(explorer).setCurrent(explorer.loading);
					}
					// set binary mode
					if (explorer.net.sendCommand("type I") == 200) {
						// check if not stopped
						if (finished) {
							return 0;
						}
						// enter passive mode
						if (explorer.net.sendCommand("pasv") == 227) {
							// check if not stopped
							if (finished) {
								return 0;
							}
							// try open data stream
							if (explorer.net.openDataConnection()) {
								// check if not stopped
								if (finished) {
									return 0;
								}
								// request remote file
								final InputStream fileIn = explorer.net.retrieveStream(remotePath);
								// check if not stopped
								if (finished) {
									return 0;
								}
								// check streams and command OK
								if (fileIn != null && explorer.net.replyCode != -1) {
									// copy data from remote to local
									if (!explorer.net.copyStream(fileIn, fileOut, true, size)) {
										// Each "finished" check lets a stop request end the
										// transfer between protocol steps.
										return 2;
									}
									// check if not stopped
									if (finished) {
										return 0;
									}

									// close data streams, keep control open
									explorer.net.closeDataStreams();

									// wait for file transferred message
									if (!explorer.net.readReply(true)) {
										// The data connection must be closed before the 226 reply
										// is awaited, or the server may not send it.
										return 2;
									}
									// check if not stopped
									if (finished) {
										return 0;
									}

									// close stream to file
									explorer.fsa.closeOutputStream(fileOut);
									fileOut = null;
									// check if move requested
									if (mode == 2) {
										// delete ftp file
										if (explorer.net.sendCommand("dele " + remotePath) != 250) {
											// The local copy is kept even if the remote delete
											// fails.
											return 2;
										}
										// check if not stopped
										if (finished) {
											return 0;
										}

										// remove original file
										explorer.ftpm.removeFile(remotePath);
									}

									// check if path supplied
									if (returnPath != null) {
										// set file manager directory
										explorer.fm.rootPath = returnPath;
									}

									// signal to reload file directory
									explorer.add_cmd(new DirectoryLister(explorer));

									// show file manager
									explorer.fm.showList();
									return 0;
								}
								return 2;
							}
						}
					}
				}
			}
		} catch (final Exception error) {
			// Errors fall through to the shared reporting below.
			explorer.debug(error);
		} finally {
			// stopped or failed before the file was complete: the data connection is closed and
			// the partial file removed, so a retry does not find it as already existing
			if (fileOut != null) {
				explorer.net.closeDataStreams();
				explorer.fsa.closeOutputStream(fileOut);
				explorer.fsa.deleteFile();
			}
		}

		// show file manager
		explorer.fm.showList();

		// connection lost
		if (explorer.net.replyCode == -1) {
			// A reply code of -1 marks a lost connection for every FtpClient method.
			return 2;
		} else {
			// report other failure
			explorer.debug(new Exception("FtpToFs err"));
			return 1;
		}
	}
}
