package unnamed;

import javax.microedition.lcdui.Display;

import wen.wExplorer;

// new file on the server: sourcePath is the name, targetPath the type
public final class EditFileCmd extends Task {
	public EditFileCmd(wExplorer explorer) {
		super(explorer);
	}

	public final int execute() {
		if (!explorer.loading.isShown()) {
			Display.getDisplay(explorer).setCurrent(explorer.loading);
		}
		// E.g. sourcePath "index" and targetPath "wml" give "index.wml".
		String fileName = sourcePath + "." + targetPath;
		// 450: no such file yet
		int replyCode = explorer.net.sendCommand("stat " + explorer.ftpm.currentPath + "/" + fileName);
		if (finished) {
			return 0;
		}
		// Any reply other than 450 or -1 is taken to mean the file exists, and nothing is created.
		if (replyCode == 450) {
			String text = "";
			if (targetPath.equals("wml")) {
				explorer.editor = new WmlEditor(explorer);
				text = PageTemplates.wmlPage(fileName);
			} else if (targetPath.equals("html")) {
				explorer.editor = new HtmlEditor(explorer);
				text = PageTemplates.htmlPage(fileName);
			} else {
				// Any other type opens the plain editor with empty text.
				explorer.editor = new EditorCanvas(explorer);
			}
			explorer.editor.setTitle(fileName);
			explorer.editor.setStatus(fileName);
			explorer.editor.setString(text);
			explorer.editor.setReturnPage(explorer.ftpm);
			// Сохранить uploads the file and lists the folder again
			explorer.editor.setSaveTask(new SaveFileTask(explorer, fileName, false, true));
			explorer.editor.refresh();
			return 0;
		} else if (replyCode == -1) {
			// connection error
			return 2;
		}
		// the file exists: the form shows again with the warning
		explorer.ftpm.newFileForm.hintItem.setText(errorPrefix + "Файл \"" + fileName + alreadyExistsSuffix);
		Display.getDisplay(explorer).setCurrent(explorer.ftpm.newFileForm);
		return 0;
	}
}
