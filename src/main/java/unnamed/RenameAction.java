package unnamed;

import javax.microedition.lcdui.Display;

import wen.wExplorer;

public final class RenameAction extends Task {
    public RenameAction(wExplorer explorer) {
        super(explorer);
    }

    /**
     * Renames sourcePath to targetPath in the current folder. An existing target name sends the
     * user back to the rename form with an error message; otherwise the folder is listed again.
     */
    public final int execute() {
        String folder = explorer.fm.rootPath + explorer.fm.currentPath;
        // Folder paths end with "/" in the storage, as CreateFolderTask makes them.
        boolean isDir = explorer.fm.listing.isDirectory(explorer.fm.getSelectedIndex());
        // The selected item must still be the one being renamed, since its type decides the slash.
        String slash = isDir ? "/" : "";
        try {
            if (explorer.fsa != null) {
                explorer.fsa.setPath(folder + targetPath + slash);
                // The clash check runs before any rename, so an existing target is never
                // overwritten.
                if (explorer.fsa.exists()) {
                    explorer.fm.renameForm.hintItem.setText(errorPrefix
                            + (isDir ? "Папка \"" : "Файл \"") + targetPath + alreadyExistsSuffix);

                    Display.getDisplay(explorer).setCurrent(explorer.fm.renameForm);
                    // Returning here skips showList, so the rename form stays on screen.
                    return 0;
                }

                explorer.fsa.setPath(folder + sourcePath + slash);
                // The new name goes without the trailing "/": a JSR-75 rename takes a bare name.
                explorer.fsa.renameFile(folder + targetPath);

                explorer.add_cmd(new DirectoryLister(explorer));
            }
        } catch (Exception e) {
            explorer.debug(e);
        }

        // Reached on every path except a name clash, including after an exception.
        explorer.fm.showList();
        return 0;
    }
}
