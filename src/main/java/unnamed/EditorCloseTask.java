package unnamed;

import wen.wExplorer;

// close current file and show browser
public final class EditorCloseTask extends Task {

	// form to show
	public BrowserScreen browser;

	public EditorCloseTask(wExplorer explorer, BrowserScreen browserForm) {
		// pass explorer
		super(explorer);

		// set form to show
		browser = browserForm;
	}

	/**
	 * Drops editor and template references so they can be collected, then returns to the browser.
	 */
	public final int execute() {
		// release editor
		explorer.editor = null;
		// clean templates
		explorer.templates_list = null;

		// check form not already showing
		if (!browser.isShowing()) {
			// show browser list
			browser.showList();
		}
		return 0;
	}
}
