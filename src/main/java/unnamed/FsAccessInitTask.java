package unnamed;

import wen.wExplorer;

// create fs access on startup
public final class FsAccessInitTask extends Task {

	public FsAccessInitTask(wExplorer parent) {
		// pass explorer
		super(parent);
	}

	public final int getProgress() {
		try {
			// instantiate chosen access type
			switch (wExplorer.fs_access_type) {
				case 0:
					explorer.fsa = new DirectFsAccess("");
					break;
				case 1:
					explorer.fsa = new FileConnectionStorage("");
					break;
				case 2:
					explorer.fsa = new RmsFsAccess("");
					break;
				case 3:
					explorer.fsa = new MobileFileStore("");
					break;
				default:
					break;
			}
		} catch (Exception error) {
		}
		return 0;
	}
}
