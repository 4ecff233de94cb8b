package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import wen.wExplorer;

// list screen for browsing directories
public abstract class BrowserScreen implements CommandListener {

	// parent midlet
	public wExplorer explorer;

	// name of current path
	public String currentPath = "";

	/**
	 * Name the pending copy or move gets; clearTransfer clears it back to empty.
	 */
	public String transferName = "";
	public long transferSize = 0;

	// current directory listing
	public DirectoryListing listing;
	// new directory form
	public NewFolderForm newFolderForm;
	// new file form
	public NewFileForm newFileForm;
	// single item name form
	public NameForm renameForm;

	// delete confirmation alert
	public Alert confirmAlert;

	// confirm delete command
	public Command okCommand;
	// name of item to delete
	public String pendingName = "";
	// index of item to delete
	public int pendingIndex = 0;
	// whether item to delete is a file
	public boolean pendingIsFile = true;

	/**
	 * Pending copy or move: source path, and 1 for copy or 2 for move; clearTransfer returns both
	 * fields to empty text and zero.
	 */
	public String transferSource = "";
	public int transferMode = 0;
	public String title;
	public List list;

	/**
	 * The list built here is replaced by a fresh one on every setListing call, so commands added
	 * before that are not carried over.
	 */
	public BrowserScreen(final String title, wExplorer explorer) {
		this.title = title;
		this.explorer = explorer;

		// create list
		list = new List(title, List.IMPLICIT);
		// The listener must be set on every new List, as setListing does again, or selections
		// reach no handler.
		list.setCommandListener(this);
	}
	public final void clearList() {
		list.deleteAll();
	}

	public final void clearTransfer() {
		transferSource = "";
		transferMode = 0;
		transferName = "";
	}

	// view directory listing
	public void setListing(final DirectoryListing listing) {
		// create new list
		list = new List(title, List.IMPLICIT);
		// add command listener
		list.setCommandListener(this);

		// add drives
		Vector names;
		// Entries from fileNames are shown with the drive icon and come first, so list indexes
		// start with these, then directories, then file records.
		names = listing.fileNames;
		for (int i = 0; i < names.size(); i++) {
			list.append((String) names.elementAt(i), explorer.drive_icon);
		}

		// add directories
		names = listing.dirNames;
		for (int i = 0; i < names.size(); i++) {
			list.append((String) names.elementAt(i), explorer.dir_icon);
		}

		// add files
		Vector entries = listing.entries;
		for (int i = 0; i < entries.size(); i++) {
			// get item
			FileRecord entry = (FileRecord) entries.elementAt(i);

			// check icon
			Image icon;
			// Extension lookup is case-insensitive through lowercasing; unknown extensions show
			// the full name, known ones only the base name beside their icon.
			if ((icon = (Image) explorer.ext_icons.get(entry.ext.toLowerCase())) == null) {
				list.append(entry.name, explorer.unknown_icon);
			} else {
				list.append(entry.baseName, icon);
			}
		}

		// save directory listing
		this.listing = listing;
		// display list
		showList();
	}

	// get selected item's size
	public final long getSelectedSize() {
		// The list index is passed straight to the listing, so list order must match the listing's
		// own indexing.
		return listing.getEntrySize(list.getSelectedIndex());
	}

	// update selected item
	public final void setSelectedSize(final int size) {
		// The size value is stored through the listing's size setter.
		listing.setEntrySize(list.getSelectedIndex(), size);
	}

	// update selected item
	public final void setSelectedDate(final String date) {
		// The date is stored through the listing's date setter.
		listing.setEntryDate(list.getSelectedIndex(), date);
	}

	// check name is alphanumeric, '-' and '_' allowed after the first character
	public static final boolean isValidName(final String name) {
		// check name length
		if (name.length() == 0) {
			return false;
		}
		// get name bytes
		final byte[] nameBytes = name.getBytes();
		// check first character valid
		if (nameBytes[0] < '0' || (nameBytes[0] > '9' && nameBytes[0] < 'A') || (nameBytes[0] > 'Z' && nameBytes[0] < 'a') || nameBytes[0] > 'z') {
			// The first byte must be a digit or letter; '-' and '_' are refused here.
			return false;
		}
		// check remaining characters until string length
		for (int i = 0; i < nameBytes.length; ++i) {
			// char = [-_0-9A-Za-z]
			if ((nameBytes[i] >= '0' && nameBytes[i] <= '9') || (nameBytes[i] >= 'A' && nameBytes[i] <= 'Z') ||
				(nameBytes[i] >= 'a' && nameBytes[i] <= 'z') || nameBytes[i] == '_' ||
				nameBytes[i] == '-') {
				// The loop starts at zero, so the first byte is checked again; a leading digit or
				// letter always passes both checks.
				continue;
			} else {
				// Any byte outside [-_0-9A-Za-z] fails, including every byte of a non-ASCII
				// character.
				return false;
			}
		}
		return true;
	}

	// show name form
	public final void showRenameForm(final Task cmd) {
		// display name form
		if (renameForm == null) {
			// The form is created once and reused; only its fields are reset on each call.
			renameForm = new NameForm(explorer, "Переименовать", 0);
		}
		// clear confirmation response
		renameForm.hintItem.setText("");
		// get selected item
		final int index = list.getSelectedIndex();

		// check selection is a directory
		if (listing.isDirectory(index)) {
			// clear extension text
			renameForm.extensionItem.setText("");
			// get the directory name
			final String dirName = listing.getDirName(index);
			// check this is not parent directory
			if (!dirName.equals("..")) {
				// widen text field for long names
				if (dirName.length() > 12) {
					// The field grows for names over 12 characters but is never shrunk afterwards.
					renameForm.nameField.setMaxSize(dirName.length());
				}
				// set text field
				renameForm.nameField.setString(dirName);
				// set source path
				cmd.sourcePath = dirName;
				// update command being carried out
				renameForm.pendingCmd = cmd;
				// show form
				Display.getDisplay(explorer).setCurrent(renameForm);
			}
		} else {
			// get item details
			final FileRecord entry = listing.getEntry(index);
			// widen text field for long names
			if (entry.baseName.length() > 12) {
				// Same widening as for directories, measured on the base name without extension.
				renameForm.nameField.setMaxSize(entry.baseName.length());
			}
			// Only the base name is editable; the extension is shown separately as a label.
			renameForm.nameField.setString(entry.baseName);
			renameForm.extensionItem.setText(entry.ext);
			// set source path
			cmd.sourcePath = entry.name;
			// update command being carried out
			renameForm.pendingCmd = cmd;
			// show form
			Display.getDisplay(explorer).setCurrent(renameForm);
		}

		// set return target
		renameForm.returnTo = list;
	}

	// show create folder form
	public final void showNewFolderForm(final Task cmd) {
		// display name form
		if (newFolderForm == null) {
			newFolderForm = new NewFolderForm(explorer);
		}
		// clear name text field
		newFolderForm.nameField.setString("");
		// clear confirmation response
		newFolderForm.hintItem.setText("");
		// set return target
		newFolderForm.returnTo = list;
		// set command to perform
		newFolderForm.pendingCmd = cmd;
		// open form
		Display.getDisplay(explorer).setCurrent(newFolderForm);
	}

	// show create file form
	public final void showNewFileForm(final Task cmd) {
		// display name form
		if (newFileForm == null) {
			newFileForm = new NewFileForm(explorer);
		}
		// clear confirmation response
		newFileForm.hintItem.setText("");
		// clear name text field
		newFileForm.nameField.setString("");
		// set return target
		newFileForm.returnTo = list;
		// set command to perform
		newFileForm.pendingCmd = cmd;
		// open form
		Display.getDisplay(explorer).setCurrent(newFileForm);
	}

	// confirm file deleting
	public final void confirmDelete(CommandListener confirmListener) {
		// create confirmation alert
		if (confirmAlert == null) {
			// The alert and its listener are made once, so the listener passed on later calls is
			// ignored.
			confirmAlert = new Alert("Вы уверены?", "", null, AlertType.CONFIRMATION);
			confirmAlert.setTimeout(Alert.FOREVER);
			confirmAlert.setCommandListener(confirmListener);
			confirmAlert.addCommand(explorer.cancel);
			okCommand = new Command("Да", Command.OK, 1);
			confirmAlert.addCommand(okCommand);
		}
		
		// get selected item
		int index = list.getSelectedIndex();
		// check selection
		if (listing.isDirectory(index)) {
			// get directory name
			pendingName = listing.getDirName(index);
			// check this is not parent directory
			if (pendingName.equals("..")) {
				// The parent entry ".." can never be deleted.
				return;
			} else {
				// store deleting item details
				pendingIndex = index;

				// set question text
				confirmAlert.setString("Удалить папку \"" + pendingName + "\"?");
				// store directory state
				pendingIsFile = false;

				Display.getDisplay(explorer).setCurrent(confirmAlert);
			}
		} else {
			// get selected item
			pendingName = (listing.getEntry(index)).name;
			// store deleting item details
			pendingIndex = index;
			// outside the file manager keep the only index page of the root
			if (this != explorer.fm &&
				currentPath.equals("") &&
				((pendingName.equals("index.wml") && !listing.hasIndexHtml) ||
				(pendingName.equals("index.html") && !listing.hasIndexWml)))
			{
				// Outside the file manager, at the root, the last of index.wml and index.html
				// cannot be deleted.
				return;
			}

			// set question text
			confirmAlert.setString("Удалить файл \"" + pendingName + "\"?");
			// store single state
			pendingIsFile = true;

			Display.getDisplay(explorer).setCurrent(confirmAlert);
		}
	}

	public final void showList() {
		// display it
		Display.getDisplay(explorer).setCurrent(list);
	}

	// set default command
	public final void setSelectCommand(final Command cmd) {
		list.setSelectCommand(cmd);
	}

	// new command
	public final void addListCommand(final Command cmd) {
		// add list command
		list.addCommand(cmd);
	}

	// remove command
	public final void removeListCommand(final Command cmd) {
		list.removeCommand(cmd);
	}

	// get selected item index
	public final int getSelectedIndex() {
		return list.getSelectedIndex();
	}

	// total items in list
	public final int getItemCount() {
		return list.size();
	}

	// remove item from list
	public final void deleteItem(int index) {
		list.delete(index);
	}

	// handle command
	public abstract void commandAction(Command c, Displayable d);

	/**
	 * Subclasses show or clear a busy state; dismissList relies on this.
	 */
	public abstract void setBusy(boolean pastePending);

	// calls setBusy(false)
	public final void dismissList() {
		setBusy(false);
	}

	// check list is displayed
	public final boolean isShowing() {
		return list.isShown();
	}
}
