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

	/**
	 * The form gets the total and free size for the path set on fsa.
	 */
	public final int execute() {
		// Does nothing when fsa is null. Otherwise the disk info form replaces fm.diskInfoForm and is
		// shown. The task always returns 0.
		if (explorer.fsa != null) {
			explorer.fsa.setPath(path);
			explorer.fm.diskInfoForm = new DiskInfoForm(explorer,
										   explorer.fsa.getTotalSize(),
										   explorer.fsa.getAvailableSize());

			Display.getDisplay(explorer).setCurrent(explorer.fm.diskInfoForm);
		}
		return 0;
	}
}
