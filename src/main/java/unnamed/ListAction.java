package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Display;

import wen.wExplorer;

/**
 * Lists the current remote folder over a passive data connection and hands the parsed entries to
 * the browser screen.
 */
public final class ListAction extends Task {
	public ListAction(wExplorer explorer) {
		super(explorer);
	}

	@Override
	public final int execute() {
		if (!explorer.loading.isShown())
			Display.getDisplay(explorer).setCurrent(explorer.loading);

		// turn on passive transfer mode
		int errorCode = explorer.net.sendCommand("pasv");
		// 227 is the passive-mode reply that openDataConnection depends on.
		if (errorCode == 227) {
			if (finished)
				return 0;

			// open a data connection to the server
			if (explorer.net.openDataConnection()) {
				if (finished)
					return 0;

				// get a directory listing; the root is named, since the login may cwd elsewhere
				byte[] listing = explorer.net.requestBytes("list " + (explorer.ftpm.currentPath.equals("") ? "/" : explorer.ftpm.currentPath));
				if (finished)
					return 0;

				// clear the current list
				explorer.ftpm.clearList();
				// Entries are collected into a new listing first and replace the shown list only
				// once parsing has finished.
				DirectoryListing dirListing = new DirectoryListing(explorer.ftpm.currentPath);
				int i;
				DateFormatter df = new DateFormatter();
				if (listing != null) {
					// split up the listing
					Vector lines = TextUtil.split(new String(listing), '\n');
					Vector folders = new Vector();
					
					// if the folder is not the root put in an entry
					// for taking to the above folder
					if (!explorer.ftpm.currentPath.equals("")) {
						folders.addElement("..");
						dirListing.addDirName("..");
					}
					// process the lines of the listing
					Vector fields = new Vector();
					for (i = 0; i < lines.size(); i++) {
						// go through lines, every line represents one item
						String line = (String) lines.elementAt(i);
						if (!line.equals("")) {
							if (line.charAt(line.length() - 1) == '\r')
								line = line.substring(0, line.length() - 1);

							fields = TextUtil.split(line, ' ');
							// This expects a Unix-style line: permissions, links, owner, group,
							// size, month, day, time or year, then the name at index 8. A line
							// with no name field is skipped, and a name containing spaces keeps
							// only its first word.
							if (fields.size() > 8) {
								String date, name;
								long size;
								// a line whose size field is not a number is skipped
								try {
									size = Long.parseLong((String) fields.elementAt(4));
								} catch (NumberFormatException e) {
									continue;
								}
								// make the date look better
								date = df.parseDate((String) fields.elementAt(5), (String) fields.elementAt(6), (String) fields.elementAt(7), 3);
								// get the name
								name = (String) fields.elementAt(8);
								// Dot-prefixed names are skipped, including "." and "..", since
								// ".." was added above; so is an empty name (one of spaces only).
								if (name.length() > 0 && name.charAt(0) != '.') {
									int dotPos;
									// check whether it is a folder
									if (((String) fields.elementAt(0)).charAt(0) == 'd') {
										folders.addElement(name);
										dirListing.addDirName(name);
									} else {
										// lastIndexOf splits on the last dot, so "a.tar.gz" gives
										// the name "a.tar" and the extension "gz".
										dotPos = name.lastIndexOf('.');
										if (dotPos == -1) {
											dirListing.addEntry(name, name, "", date, size);
										} else {
											// separate the name and the extension
											dirListing.addEntry(name, name.substring(0, dotPos), name.substring(dotPos + 1, name.length()), date, size);
										}
									}
								}
							}
						}
					}

					explorer.ftpm.history.put(explorer.ftpm.currentPath, dirListing);
					explorer.ftpm.setListing(dirListing);
					explorer.ftpm.showList();
					
					return 0; // job done
				}
			}
		}

		// Returns 2 for a network error and 1 for any other failure, including a null listing.
		if (explorer.net.replyCode == -1)
			return 2;
		
		explorer.debug(new Exception("List err"));
		return 1;
	}
}
