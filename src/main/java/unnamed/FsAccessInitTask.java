package unnamed;

import wen.wExplorer;

// create fs access on startup
public final class FsAccessInitTask extends Task {

	public FsAccessInitTask(wExplorer parent) {
		// pass explorer
		super(parent);
	}

	public final int execute() {
		try {
			// instantiate chosen access type
			switch (wExplorer.fs_access_type) {
				case wExplorer.FS_RMS:
					explorer.fsa = new RmsFileStorage("");
					break;
				case wExplorer.FS_JSR_75:
					explorer.fsa = new FileConnectionStorage("");
					break;
				case wExplorer.FS_MOTOROLA:
					explorer.fsa = new MotorolaFileStorage("");
					break;
				case wExplorer.FS_SIEMENS:
					explorer.fsa = new SiemensFileStorage("");
					break;
				default:
					break;
			}
		} catch (Throwable error) {
			// A device lacking the chosen file API fails here with an error, which is shown
			// as the worker shows one; fsa stays null and the file manager empty.
			explorer.debug(error.toString());
		}
		return 0;
	}
}
