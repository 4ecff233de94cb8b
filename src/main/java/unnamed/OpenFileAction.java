package unnamed;

import javax.microedition.lcdui.Display;

import wen.wExplorer;

public final class OpenFileAction
	extends Task {

	public String path;

	public OpenFileAction(wExplorer ex, String path) {
		super(ex);
		this.path = path;
	}

	public final int getProgress() {
		// Does nothing when fsa is null. Otherwise the disk info form replaces fm.history and is
		// shown. The task always returns 0.
		if (explorer.fsa != null) {
			explorer.fsa.open(path);
			explorer.fm.
				history = new DiskInfoForm(explorer,
										   explorer.fsa.totalSize(),
										   explorer.fsa.availableSize());

			Display.getDisplay(explorer).setCurrent(explorer.fm.
				history);
		}
		return 0;
	}
}
