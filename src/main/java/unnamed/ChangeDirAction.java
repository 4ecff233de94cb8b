/*
 * A queued task that changes the file manager's directory and then queues a DirectoryLister for
 * it. execute always returns 0.
 */
package unnamed;

import wen.wExplorer;

public final class ChangeDirAction
	extends Task {

	public String path, dirName;

	public ChangeDirAction(wExplorer explorer, String path, String dirName) {
		super(explorer);
		this.path = path;
		this.dirName = dirName;
	}

	public final int execute() {
		if (dirName.equals("..")) {
			explorer.fm.goUp();
		}
		else {
			explorer.fm.rootPath = path;
			// An empty dirName resets currentPath to empty. Otherwise "docs" turns "a/" into
			// "a/docs/".
			explorer.fm.currentPath = !dirName.
				equals("") ?
				( explorer.fm.currentPath +
				 dirName + "/") : "";
		}
		explorer.add_cmd(new DirectoryLister(explorer));
		return 0;
	}
}
