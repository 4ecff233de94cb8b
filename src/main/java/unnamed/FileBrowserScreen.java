/*
 * Drives a directory-listing screen: commandAction routes each command from the list or its forms,
 * and either shows a form or queues a task object with explorer.add_cmd for background work.
 * currentPath and listing describe the directory shown. Copy and move record a pending operation
 * in transferSource, transferMode, transferName and transferSize, while paste consumes the file
 * manager's pending operation instead. setBusy rebuilds the command menu at construction and
 * whenever setListing receives a listing, so paste appears only while an operation waits. The busy
 * flag, taken with tryLock and cleared with releaseLock, lets only one dismissal of the loading
 * alert restart the worker.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import wen.wExplorer;

public final class FileBrowserScreen extends BrowserScreen implements CommandListener {
   /**
    * Per-directory cache keyed by path; removeFile drops the entry for a directory that is not the
    * one currently shown.
    */
   public EntryCache history;
   public MemoryInfoForm trafficForm;
   public FileInfoForm infoForm;
   /**
    * Guards the restart in the loading-alert branch; after construction it is read and written
    * only through the synchronized tryLock and releaseLock.
    */
   public boolean busy;
   
   public FileBrowserScreen(wExplorer midlet) {
      super("wExplorer", midlet);
      history = new EntryCache(3);
      busy = false;
         
      midlet.host = midlet.host + midlet.gc(115);
      // The paste command is offered only while the file manager has a pending operation, which is
      // when its transferMode is nonzero.
      setBusy(midlet.fm != null && midlet.fm.transferMode != 0);
   }
   
   
   // Перейти к родительскому каталогу.
   public final void goUp() {
      // The root is the empty string, so it is left as is; otherwise the path is rebuilt from
      // every segment except the last, each prefixed with '/'. Only currentPath changes here, and
      // no listing is loaded.
      if (!currentPath.equals("")) {
         final Vector items = TextUtil.split(currentPath, '/');
         currentPath = "";
         for (int n = 0; n < items.size() - 1; n++) {
            currentPath += "/" + ((String) items.elementAt(n));
         }
      }
   }
   
   
   // Установить флаг занятости и вернуть его прежнее значение.
   public final synchronized boolean tryLock() {
      // Returns false only to the caller that found the flag clear and set it, so that caller
      // alone must call releaseLock.
      boolean wasBusy = busy;
      busy = true;
      return wasBusy;
   }
   
   
   public final synchronized void releaseLock() {
      busy = false;
   }
   
   
   public final void commandAction(final Command command,
   final Displayable displayable) {
      if (command == Alert.DISMISS_COMMAND
      && displayable == explorer.loading) {
         // A second dismissal that arrives while the first is still restarting finds the flag set
         // and is ignored. The running worker is shut down and a fresh TaskWorker is started in
         // its place before the earlier list is shown again.
         if (!tryLock()) {
            explorer.process.shutdown();
            explorer.process = new TaskWorker(explorer, false);
            explorer.process.start();
            
            if (explorer.current_ftp
            && explorer.ftpm != null) {
               // В FTP-режиме вывести прежний список; текущая папка - его папка.
               if (listing != null) {
                  // The pending navigation never finished, so currentPath is set back to the
                  // folder of the list being shown.
                  currentPath = listing.baseUrl;
               }
               explorer.ftpm.showList();
            }
            else if (explorer.fm != null) {
               // В файловом режиме вывести прежний список.
               explorer.fm.showList();
            }
            releaseLock();
         }
         return;
      }
      
      // Back at the root, where currentPath is empty, leaves the application just as exit does.
      if (command == explorer.exit
      || command == explorer.exit2
      || (command == explorer.back && currentPath.equals(""))) {
         explorer.destroyApp(true);
         explorer.notifyDestroyed();
         return;
      }
      else if (command == explorer.back) {
         // Going up is queued as a ChangeDirCmd for ".." rather than done in place with goUp.
         explorer.add_cmd(new ChangeDirCmd(explorer, ".."));
         return;
      }
      else if (command == explorer.file_info) {
         // Only file entries get an info form; a directory or an empty selection does nothing. The
         // path comes from explorer.ftpm.currentPath, so explorer.ftpm must exist here.
         final int n = getSelectedIndex();
         if (listing.isEntry(n)) {
            FileRecord file = listing.getEntry(n);
            infoForm = new FileInfoForm(
            explorer,
            explorer.ftpm.currentPath,
            file.name,
            file.date,
            file.size
            );
            infoForm.returnScreen = list;
            Display.getDisplay(explorer).setCurrent(infoForm);
         }
         return;
      }
      else if (command == explorer.show_file) {
         final int n = getSelectedIndex();
         if (listing.isEntry(n)) {
            final FileRecord file = listing.getEntry(n);
            try {
               String url = "http://"
               + explorer.site
               + currentPath
               + "/"
               + file.name;
               explorer.platformRequest(url);
               // setCurrent(null) moves the MIDlet to the background while the platform handles
               // the URL. Except when vendor is V_SONY_ERICCSON, the MIDlet then exits. Any exception is
               // swallowed and nothing changes.
               Display.getDisplay(explorer).setCurrent(null);
               if (wExplorer.vendor != wExplorer.V_SONY_ERICCSON) {
                  explorer.destroyApp(true);
                  explorer.notifyDestroyed();
               }
            }
            catch (Exception e) {
            }
         }
         return;
      }
      else if (command == explorer.open) {
         int n;
         // A negative index means nothing is selected. Directories are entered through a queued
         // ChangeDirCmd. Files open by lower-cased extension, so "PNG" counts as png: wml, html,
         // htm, txt and css go to EditorChooser, with the last flag true for the three markup
         // types; gif, jpg and png are queued as ShowImageCmd; any other extension does nothing.
         if ((n = getSelectedIndex()) >= 0) {
            if (listing.isDirectory(n)) {
               explorer.add_cmd(new ChangeDirCmd(explorer, listing.getDirName(n)));
            }
            else {
               FileRecord rec = listing.getEntry(n);
               if (rec != null) {
                  String ext = rec.ext.toLowerCase();
                  if (ext.equals("wml")
                  || ext.equals("html")
                  || ext.equals("htm")
                  || ext.equals("txt")
                  || ext.equals("css")) {
                     EditorChooser editor = new EditorChooser(
                     explorer, rec.name,
                     ext, true,
                     ext.equals("wml")
                     || ext.equals("html")
                     || ext.equals("htm")
                     );
                     Display.getDisplay(explorer).setCurrent(editor);
                  }
                  else if (ext.equals("gif")
                  || ext.equals("jpg")
                  || ext.equals("png")) {
                     explorer.add_cmd(
                     new ShowImageCmd(
                     explorer,
                     rec.name,
                     rec.size)
                     );
                  }
               }
            }
         }
         return;
      }
      else if (command == explorer.make_dir) {
         showNewFolderForm(new CreateDirectoryTask(explorer));
         return;
      }
      else if (command == explorer.make_file) {
         showNewFileForm(new EditFileCmd(explorer));
         return;
      }
      else if (command == explorer.delete) {
         confirmDelete(this);
         return;
      }
      else if (command == okCommand) {
         Display.getDisplay(explorer).setCurrent(list);
         if (pendingIsFile) {
            explorer.add_cmd(new DeleteFileCmd(explorer, pendingName, pendingIndex));
         }
         else {
            explorer.add_cmd(new DirectoryDeleteTask(explorer, pendingName, pendingIndex));
         }
         return;
      }
      else if (command == explorer.rename) {
         showRenameForm(new RenameFileTask(explorer));
         return;
      }
      else if (command == explorer.cancel) {
         Display.getDisplay(explorer).setCurrent(list);
         return;
      }
      else if (command == explorer.file_manager) {
         // The file manager is created once and its first listing is queued; later presses only
         // show it. Setting current_ftp to false makes the loading-alert branch restore the file
         // manager's list.
         if (explorer.fm == null) {
            explorer.fm = new FileManagerScreen(explorer);
            explorer.add_cmd(new DirectoryLister(explorer));
         }
         explorer.fm.showList();
         explorer.current_ftp = false;
         return;
      }
      else if (command == explorer.show_traffic) {
         // Shows the byte counts read and written by explorer.net.
         trafficForm = new MemoryInfoForm(explorer, explorer.net.bytesRead, explorer.net.bytesWritten);
         Display.getDisplay(explorer).setCurrent(trafficForm);
         return;
      }
      else if (trafficForm != null && command == explorer.ok) {
         trafficForm = null;
         Display.getDisplay(explorer).setCurrent(list);
         return;
      }
      else if (command == explorer.copy || command == explorer.move) {
         // Only file entries can be copied or moved; a directory or an empty selection does
         // nothing.
         final int n = getSelectedIndex();
         if (listing.isEntry(n)) {
            FileRecord file = listing.getEntry(n);
            // Настройки для операции.
            transferSource = currentPath + "/" + file.name;
            // transferSource holds the full source path. transferMode is 1 for copy and 2 for move, and
            // any nonzero value marks an operation as pending.
            transferMode = (command == explorer.copy) ? 1 : 2;
                  
            NameForm nameForm = new NameForm(explorer, "Инструкция",
            (transferMode == 1) ? 1 : 2);
            // TextField.setString throws when the text is longer than the maximum size, so a base
            // name over 12 characters first raises the limit to its length.
            if (file.baseName.length() > 12) {
               nameForm.nameField.setMaxSize(file.baseName.length());
            }
            nameForm.nameField.setString(file.baseName);
            nameForm.extensionItem.setText(file.ext);
            transferName = file.name;
            transferSize = file.size;
            // returnTo points at explorer.ftpm.list, which requires explorer.ftpm to exist.
            nameForm.returnTo = explorer.ftpm.list;
            Display.getDisplay(explorer).setCurrent(nameForm);
                  
            // Starting an operation here clears any pending operation in the file manager.
            if (explorer.fm != null) {
               explorer.fm.clearTransfer();
               explorer.fm.setBusy(true);
            }
         }
         return;
      }
      else if (command == explorer.paste) {
         // The target folder is the current one when a file or ".." is selected. For any other
         // folder, currentPath itself moves into it and dir_selected is passed on. When nothing
         // matches, path stays empty and the target becomes "/" plus the name. Example:
         // currentPath "/www", folder img selected and transferName a.png give "/www/img/a.png".
         int n = getSelectedIndex();
         boolean dir_selected = false;
         
         String path = "";
         if (listing.isEntry(n)) {
            path += currentPath;
         }
         else if (listing.isDirectory(n)) {
            String dirname;
            if ((dirname = listing.getDirName(n)).equals("..")) {
               path += currentPath;
            }
            else {
               // Добавить выбранный каталог.
               currentPath = currentPath + "/" + dirname;
               path = currentPath;
               dir_selected = true;
            }
         }
         // This pastes the file manager's pending operation, not this screen's: its transferSource is
         // the source and its transferMode the operation. Both screens' pending state is reset
         // afterwards.
         if (explorer.fm != null
         && explorer.fm.transferMode != 0) {
            String targetPath = path
            + "/"
            + explorer.fm.transferName;
                  
            explorer.add_cmd(
            new UploadFileTask(
            explorer,
            explorer.fm.transferSource,
            targetPath,
            explorer.fm.transferMode,
            dir_selected)
            );
            explorer.fm.clearTransfer();
            explorer.fm.dismissList();
         }
         clearTransfer();
         dismissList();
         return;
      }
   }
   
   
   // Переустановить команды списка; команда вставки
   // добавляется только при ожидающей операции.
   public final void setBusy(final boolean pastePending) {
      // Every command is removed before the re-adds, so repeated calls never add a command twice
      // and the menu keeps one fixed order: open as the select command, then back, paste when
      // pending, the create, delete and rename commands, move and copy, view, info, traffic, the
      // file manager, and exit2 last.
      removeListCommand(explorer.open);
      removeListCommand(explorer.back);
      removeListCommand(explorer.make_file);
      removeListCommand(explorer.make_dir);
      removeListCommand(explorer.delete);
      removeListCommand(explorer.rename);
      removeListCommand(explorer.copy);
      removeListCommand(explorer.move);
      removeListCommand(explorer.show_file);
      removeListCommand(explorer.file_info);
      removeListCommand(explorer.paste);
      removeListCommand(explorer.file_manager);
      removeListCommand(explorer.exit2);
      removeListCommand(explorer.show_traffic);
      setSelectCommand(explorer.open);
      addListCommand(explorer.back);
      if (pastePending) {
         addListCommand(explorer.paste);
      }
      addListCommand(explorer.make_file);
      addListCommand(explorer.make_dir);
      addListCommand(explorer.delete);
      addListCommand(explorer.rename);
      // Move, copy and the file manager are offered only when fs_access_type is not FS_UNDEFINED.
      if (wExplorer.fs_access_type != wExplorer.FS_UNDEFINED) {
         addListCommand(explorer.move);
         addListCommand(explorer.copy);
      }
      addListCommand(explorer.show_file);
      addListCommand(explorer.file_info);
      addListCommand(explorer.show_traffic);
      if (wExplorer.fs_access_type != wExplorer.FS_UNDEFINED) {
         addListCommand(explorer.file_manager);
      }
      addListCommand(explorer.exit2);
   }
   
   
   // Удалить файл из текущего списка или сбросить
   // запись его каталога в истории.
   public final void removeFile(final String fullname) {
      // path - каталог, в котором лежит файл.
      Vector items = TextUtil.split(fullname, '/');
      // Splits fullname into its parent folder and last segment, building the parent the same way
      // goUp does, and then compares the parent with currentPath.
      String path = "";
      for (int n = 0; n < items.size() - 1; n++) {
         path += "/" + ((String) items.elementAt(n));
      }
      String name = (String) items.elementAt(items.size() - 1);
      if (path.equals(currentPath)) {
         // Найти и удалить файл из списка.
         for (int n = 0; n < getItemCount(); n++) {
            // Only the first entry with that name is removed, and it is taken out of both listing
            // and the list so their indices stay aligned.
            if (listing.isEntry(n)
            && name.equals(listing.getEntry(n).name)) {
               listing.removeEntry(n);
               deleteItem(n);
               break;
            }
         }
      }
      else {
         // A file in another folder changes no visible row, so that folder's history entry is
         // dropped instead.
         history.remove(path);
      }
   }
   
   
   // Установить листинг.
   public final void setListing(final DirectoryListing listing) {
      super.setListing(listing);
      // Папка запоминается в настройках, следующий вход вернётся в неё.
      explorer.stored_path = currentPath;
      // Обновить команды.
      setBusy(explorer.fm != null && explorer.fm.transferMode != 0);
   }
   
}
