package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;

import wen.wExplorer;

/**
 * Loads a file from basePath + currentPath + fileName into the editor. The cp1251 flag selects
 * cp1251 decoding, otherwise UTF-8.
 */
public final class LoadFileAction extends Task {
	public String fileName;
	public boolean cp1251;

	public LoadFileAction(wExplorer explorer, String fileName, boolean cp1251) {
		super(explorer);
		this.fileName = fileName;
		this.cp1251 = cp1251;
	}

	@Override
	public final int execute() {
		String currentPath = explorer.fm.currentPath;
		String basePath = explorer.fm.rootPath;
		String path = basePath + currentPath + fileName;
		try {
			if (explorer.fsa != null) {
				explorer.fsa.setPath(path);
				byte[] data = explorer.fsa.readBytes();
				boolean loaded = false;
				// A null read counts as loaded only when the reported size is 0. Any other null
				// is reported as a file not opened.
				if (data != null) {
					// read file contents
					if (cp1251)
						explorer.editor.setString(TextUtil.decodeCp1251(data));
					else
						explorer.editor.setString(new String(data, "UTF-8"));

					loaded = true;
				} else {
					if (explorer.fsa.getSize() == 0) {
						// file is empty
						explorer.editor.setString("");
						loaded = true;
					}
				}
				if (loaded) {
					// start editor screen
					explorer.editor.setSaveTask(new LocalSaveFileTask(explorer, fileName, cp1251, false));
					explorer.editor.refresh();
					return 0;
				}
			}
		} catch (Exception e) {
		}
		// A file that could not be read leaves the editor for the list, with an alert over it.
		Alert alert = new Alert(errorPrefix, "Файл \"" + fileName + "\" не открыт!", null, AlertType.ERROR);
		alert.setTimeout(Alert.FOREVER);
		Display.getDisplay(explorer).setCurrent(alert, explorer.fm.list);
		return 0;
	}

}
