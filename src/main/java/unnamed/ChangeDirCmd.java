package unnamed;

import wen.wExplorer;

// server side change of the current folder
public final class ChangeDirCmd extends Task {
	// folder to open, ".." for the parent
	public String dirName;

	public ChangeDirCmd(wExplorer explorer, String dirName) {
		super(explorer);
		this.dirName = dirName;
	}

	public final int execute() {
		if (dirName.equals("..")) {
			explorer.ftpm.goUp();
		} else {
			// Joined with "/", e.g. "/www" and "img" give "/www/img", as in the FTP commands.
			explorer.ftpm.currentPath = explorer.ftpm.currentPath + "/" + dirName;
		}
		// a folder seen before is shown from the cache, any other is listed
		DirectoryListing cached = explorer.ftpm.history.get(explorer.ftpm.currentPath);
		if (cached != null) {
			explorer.ftpm.setListing(cached);
		} else {
			explorer.add_cmd(new ListAction(explorer));
		}
		// Returns 0 either way; any listing is left to the queued ListAction.
		return 0;
	}
}
