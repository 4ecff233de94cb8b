/*
 * Drives a local file browser on top of BrowserScreen, where each list command either queues work
 * through explorer.add_cmd or switches the display to a form or list. setBusy rebuilds the command
 * menu from rootPath, currentPath and any pending copy or move, and is called again whenever those
 * change. A copy or move records its source and name here, and a later paste joins the name with
 * the chosen destination folder. A transfer pending in explorer.ftpm is pasted the same way, and
 * after a paste both pending states are cleared.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import wen.wExplorer;

/**
 * File browser built on BrowserScreen. rootPath is the root prefix and currentPath is the
 * relative path under it, ending in "/".
 */
public final class FileManagerScreen extends BrowserScreen implements CommandListener {
    public String rootPath;
    public DiskInfoForm diskInfoForm;

    /**
     * rootPath must be set before setBusy runs, because setBusy calls rootPath.equals. Only the
     * FTP side's transferMode is checked here.
     */
    public FileManagerScreen(wExplorer midlet) {
        super("Файлменеджер", midlet);
        rootPath = "";
        setBusy(midlet.ftpm != null && midlet.ftpm.transferMode != 0);
    }

    /**
     * At the top of a root, clearing rootPath returns to the root level, and the menu is rebuilt
     * without file operations. Otherwise the last folder is dropped: split keeps the empty piece
     * after the trailing "/", so "a/b/" gives ["a","b",""] and the loop copies only "a/". "a/"
     * gives ["a",""] and ends as "". The menu is not rebuilt in this branch.
     */
    public final void goUp() {
        if(currentPath.equals("")) {
            rootPath = "";
            setBusy(transferMode != 0 || explorer.ftpm != null && explorer.ftpm.transferMode != 0);
            return;
        }
        Vector segments = TextUtil.split(currentPath, '/');
        currentPath = "";
        for(int i = 0; i < segments.size() - 2; i++) {
            currentPath = new StringBuffer().append(currentPath).append((String)segments.elementAt(i)).append("/").toString();
        }
    }

    /**
     * Dispatches on the command object, and every matching branch returns, so at most one runs.
     * Because of that order, explorer.ok is handled only while diskInfoForm is set.
     */
    public final void commandAction(Command c, Displayable d) {
        if(c == explorer.back) {
            // With no root and no subpath, back leaves the browser: to the FTP list when an FTP
            // manager exists, otherwise to the login form. Anywhere else ".." is queued against
            // the current root.
            if(explorer.fm.rootPath.equals("") && explorer.fm.currentPath.equals("")) {
                if(explorer.ftpm != null) {
                    explorer.ftpm.showList();
                } else {
                    Display.getDisplay(explorer).setCurrent(explorer.loginForm);
                }
                return;
            }
            explorer.add_cmd(new ChangeDirAction(explorer, rootPath, ".."));
            return;
        }
        if(c == explorer.open) {
            int idx;
            // Nothing happens when no item is selected, that is when the index is below 0.
            if((idx = getSelectedIndex()) >= 0) {
                // For items where isFile is true, the getFileName value goes in the first argument
                // of ChangeDirAction, the slot the directory branch fills with rootPath, with an
                // empty name.
                if(listing.isFile(idx)) {
                    explorer.add_cmd(new ChangeDirAction(explorer, listing.getFileName(idx), ""));
                    setBusy(transferMode != 0 || explorer.ftpm != null && explorer.ftpm.transferMode != 0);
                } else if(listing.isDirectory(idx)) {
                    explorer.add_cmd(new ChangeDirAction(explorer, rootPath, listing.getDirName(idx)));
                    setBusy(transferMode != 0 || explorer.ftpm != null && explorer.ftpm.transferMode != 0);
                } else {
                    FileRecord entry;
                    if((entry = listing.getEntry(idx)) != null) {
                        String ext;
                        // Matching ignores case, so "Page.HTM" opens the editor chooser. Its last
                        // flag is true only for wml, html and htm. Image extensions queue an image
                        // load, and any other extension does nothing.
                        if((ext = entry.ext.toLowerCase()).equals("wml") || ext.equals("html") || ext.equals("htm") || ext.equals("txt") || ext.equals("css")) {
                            EditorChooser view = new EditorChooser(explorer, entry.name, ext, false, ext.equals("wml") || ext.equals("html") || ext.equals("htm"));
                            Display.getDisplay(explorer).setCurrent(view);
                        } else if(ext.equals("gif") || ext.equals("jpg") || ext.equals("png")) {
                            explorer.add_cmd(new ImageLoadTask(explorer, entry.name));
                        }
                    }
                }
            }
            return;
        }
        if(c == explorer.make_dir) {
            showNewFolderForm(new CreateFolderTask(explorer));
            return;
        }
        if(c == explorer.make_file) {
            showNewFileForm(new OpenFileTask(explorer));
            return;
        }
        if(c == explorer.rename) {
            showRenameForm(new RenameAction(explorer));
            return;
        }
        if(c == explorer.delete) {
            confirmDelete(this);
            return;
        }
        // okCommand confirms a delete. It queues deletion of the pending item and passes the
        // negation of pendingIsFile as the last argument.
        if(c == okCommand) {
            explorer.add_cmd(new LocalDeleteTask(explorer, pendingName, pendingIndex, !pendingIsFile));
            return;
        }
        if(c == explorer.file_info) {
            int idx = getSelectedIndex();
            if(listing.isEntry(idx)) {
                explorer.add_cmd(new FileInfoTask(explorer, listing.getEntry(idx).name));
            }
            return;
        }
        if(c == explorer.copy || c == explorer.move) {
            int idx = getSelectedIndex();
            if(listing.isEntry(idx)) {
                FileRecord entry = listing.getEntry(idx);
                // Records the full source path. transferMode 1 means copy and 2 means move, and it
                // drives the NameForm mode (3 or 4) and the paste handling.
                transferSource = new StringBuffer().append(rootPath).append(currentPath).append(entry.name).toString();
                if(c == explorer.copy) {
                    transferMode = 1;
                } else {
                    transferMode = 2;
                }
                setBusy(true);
                NameForm form = new NameForm(explorer, "Инструкция", transferMode == 1 ? 3 : 4);
                // TextField.setString fails on text longer than the field's maximum size, so the
                // field is widened first for base names over 12 characters.
                if(entry.baseName.length() > 12) {
                    form.nameField.setMaxSize(entry.baseName.length());
                }
                form.nameField.setString(entry.baseName);
                form.extensionItem.setText(entry.ext);
                // transferName is the file name that paste appends to the destination folder.
                transferName = entry.name;
                form.returnTo = explorer.fm.list;
                Display.getDisplay(explorer).setCurrent(form);
                // Any transfer pending on the FTP side is cleared, so only this local source
                // remains pending.
                if(explorer.ftpm != null) {
                    explorer.ftpm.clearTransfer();
                    explorer.ftpm.setBusy(true);
                }
            }
            return;
        }
        // The destination depends on the selection. A file entry or ".." keeps the current folder.
        // Any other folder is entered first, which changes currentPath itself. Any other item
        // gives its getFileName value as both destination and rootName.
        if(c == explorer.paste) {
            int idx = getSelectedIndex();
            String rootName = null;
            String dstPath;
            if(listing.isEntry(idx)) {
                dstPath = new StringBuffer().append(rootPath).append(currentPath).toString();
            } else if(listing.isDirectory(idx)) {
                String dir;
                if((dir = listing.getDirName(idx)).equals("..")) {
                    dstPath = new StringBuffer().append(rootPath).append(currentPath).toString();
                } else {
                    currentPath = new StringBuffer().append(currentPath).append(dir).append("/").toString();
                    dstPath = new StringBuffer().append(rootPath).append(currentPath).toString();
                }
            } else {
                rootName = listing.getFileName(idx);
                dstPath = rootName;
            }
            // A local copy or move takes priority over a pending FTP one. For example, rootPath
            // "E:/", currentPath "docs/", a selected entry and transferName "a.txt" give
            // "E:/docs/a.txt".
            if(transferMode != 0) {
                String path = new StringBuffer().append(dstPath).append(transferName).toString();
                explorer.add_cmd(new FileCopyTask(explorer, transferSource, path, transferMode, rootName));
            } else if(explorer.ftpm != null && explorer.ftpm.transferMode != 0) {
                String path = new StringBuffer().append(dstPath).append(explorer.ftpm.transferName).toString();
                explorer.add_cmd(new FtpDownloadTask(explorer, explorer.ftpm.transferSource, path, explorer.ftpm.transferMode, rootName, explorer.ftpm.transferSize));
                explorer.ftpm.clearTransfer();
                explorer.ftpm.dismissList();
            }
            clearTransfer();
            dismissList();
            return;
        }
        if(c == explorer.wexplorer) {
            if(explorer.ftpm != null) {
                explorer.ftpm.showList();
            }
            // current_ftp is set even when no FTP manager exists.
            explorer.current_ftp = true;
            return;
        }
        if(c == explorer.disk_info) {
            explorer.add_cmd(new DiskInfoTask(explorer, rootPath));
            return;
        }
        // explorer.ok is acted on only for the disk info form and is ignored while diskInfoForm is
        // null.
        if(diskInfoForm != null && c == explorer.ok) {
            diskInfoForm = null;
            Display.getDisplay(explorer).setCurrent(list);
            return;
        }
        if(c == explorer.cancel) {
            Display.getDisplay(explorer).setCurrent(list);
        }
    }

    /**
     * Rebuilds the whole menu on each call. Every command is removed first, so commands no longer
     * valid disappear before the right set is added back: paste once a transfer ends, file
     * operations once the root is left. open is the select command and back is always present.
     * paste appears only when pastePending is true.
     */
    public final void setBusy(boolean pastePending) {
        removeListCommand(explorer.open);
        removeListCommand(explorer.back);
        removeListCommand(explorer.make_file);
        removeListCommand(explorer.make_dir);
        removeListCommand(explorer.delete);
        removeListCommand(explorer.rename);
        removeListCommand(explorer.copy);
        removeListCommand(explorer.move);
        removeListCommand(explorer.file_info);
        removeListCommand(explorer.paste);
        removeListCommand(explorer.wexplorer);
        removeListCommand(explorer.disk_info);
        setSelectCommand(explorer.open);
        addListCommand(explorer.back);
        if(pastePending) {
            addListCommand(explorer.paste);
        }
        // File operations are offered only inside a root. make_dir also requires fs_access_type to
        // be other than FS_RMS.
        if(!rootPath.equals("")) {
            addListCommand(explorer.make_file);
            if(wExplorer.fs_access_type != wExplorer.FS_RMS) {
                addListCommand(explorer.make_dir);
            }
            addListCommand(explorer.delete);
            addListCommand(explorer.rename);
            addListCommand(explorer.move);
            addListCommand(explorer.copy);
            addListCommand(explorer.file_info);
            addListCommand(explorer.disk_info);
            // wexplorer is offered only when an FTP manager exists.
            if(explorer.ftpm != null) {
                addListCommand(explorer.wexplorer);
            }
        }
    }

    /**
     * Drops a deleted entry from the shown list when its path points into the folder on screen.
     * The first segment plus "/" must equal rootPath, and the middle segments must rebuild
     * currentPath: "E:/docs/a.txt" gives root "E:/", path "docs/" and name "a.txt". Only the first
     * entry with that name is removed, from both listing and the displayed items, so the two stay
     * aligned by index. Paths into other folders are ignored.
     */
    public final void removeEntry(String path) {
        Vector segments = TextUtil.split(path, '/');
        String entryPath = "";
        for(int i = 1; i < segments.size() - 1; i++) {
            entryPath = new StringBuffer().append(entryPath).append((String)segments.elementAt(i)).append("/").toString();
        }
        String rootName = new StringBuffer().append((String)segments.elementAt(0)).append("/").toString();
        String entryName = (String)segments.elementAt(segments.size() - 1);
        if(rootName.equals(rootPath) && entryPath.equals(currentPath)) {
            for(int i = 0; i < getItemCount(); i++) {
                if(listing.isEntry(i)) {
                    FileRecord entry = listing.getEntry(i);
                    if(entryName.equals(entry.name)) {
                        listing.removeEntry(i);
                        deleteItem(i);
                        break;
                    }
                }
            }

        }
    }

    /**
     * After the base class stores the new listing, the menu is rebuilt, since its commands depend
     * on rootPath and on pending transfers.
     */
    public final void setListing(DirectoryListing listing) {
        super.setListing(listing);
        setBusy(transferMode != 0 || explorer.ftpm != null && explorer.ftpm.transferMode != 0);
    }
}
