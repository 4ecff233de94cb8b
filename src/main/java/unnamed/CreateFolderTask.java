/*
 * Creates a folder named by sourcePath inside the file manager's current directory, with the path
 * built as rootPath + currentPath + sourcePath + "/". If that path already exists, an error goes
 * onto the new-folder form and the list is not shown. Otherwise the directory is created, a
 * DirectoryLister is queued to reload the listing, and the list is shown.
 */
package unnamed;

import javax.microedition.lcdui.Display;

import wen.wExplorer;

public final class CreateFolderTask extends Task {
    public CreateFolderTask(wExplorer explorer) {
        super(explorer);
    }

    public final int execute() {
        String dir = explorer.fm.currentPath, folderPath = explorer.fm.rootPath
                + dir + sourcePath + "/";
        try {
            if (explorer.fsa != null) {
                explorer.fsa.setPath(folderPath);
                if (explorer.fsa.exists()) {
                    explorer.fm.newFolderForm.hintItem.setText(errorPrefix
                            + "Папка \"" + sourcePath + alreadyExistsSuffix);

                    Display.getDisplay(explorer).setCurrent(
                            explorer.fm.newFolderForm);
                    return 0;
                }

                explorer.fsa.createDirectory();

                explorer.add_cmd(new DirectoryLister(explorer));
            }
        } catch (Exception e) {
            explorer.debug(e);
        }

        explorer.fm.showList();
        return 0;
    }
}
