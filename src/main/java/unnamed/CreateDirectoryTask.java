package unnamed;

import javax.microedition.lcdui.Display;

import wen.wExplorer;

// server side remote make directory
public final class CreateDirectoryTask extends Task {

	public CreateDirectoryTask(wExplorer parent) {
		// pass explorer
		super(parent);
	}

	public final int execute() {
		// show progress dialog
		if (!explorer.loading.isShown()) {
			Display.getDisplay(explorer).setCurrent(explorer.loading);
		}
		// make directory on remote server in current folder
		final int mkdirCode = explorer.net.sendCommand("mkd " + explorer.ftpm.currentPath + "/" + sourcePath);
		// check if not stopped
		if (finished) {
			return 0;
		}
		// 257 means the directory was created; the form is dropped so the next one starts new.
		if (mkdirCode == 257) {
			// queue follow-up command
			explorer.add_cmd(new ListAction(explorer));
			// drop the folder form
			explorer.ftpm.newFolderForm = null;
		} else if (mkdirCode == -1) {
			// connection error
			return 2;
		} else {
			// folder could not be created
			// prefix with warning text
			explorer.ftpm.newFolderForm.hintItem.setText(Task.errorPrefix + "Папка \"" + sourcePath + alreadyExistsSuffix);
			// reshow parent form
			Display.getDisplay(explorer).setCurrent(explorer.ftpm.newFolderForm);
		}
		// Other codes leave the form open with a warning so the name can be changed.
		return 0;
	}
}
