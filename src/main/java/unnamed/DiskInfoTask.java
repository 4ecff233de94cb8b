package unnamed;

import javax.microedition.lcdui.Display;

import wen.wExplorer;

public final class DiskInfoTask
	extends Task {

	public String path;

	public DiskInfoTask(wExplorer explorer, String path) {
		super(explorer);
		this.path = path;
	}

	public final int getProgress() {
		// Does nothing when fsa is null. Otherwise the disk info form replaces fm.fileList and is
		// shown. The task always returns 0.
		if (explorer.fsa != null) {
			explorer.fsa.setPath(path);
			explorer.fm.fileList = new DiskInfoForm(explorer,
										   explorer.fsa.getTotalSize(),
										   explorer.fsa.getAvailableSize());

			Display.getDisplay(explorer).setCurrent(explorer.fm.fileList);
		}
		return 0;
	}
}
