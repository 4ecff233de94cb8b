package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;

import wen.wExplorer;

/**
 * Deletes a file or folder through explorer.fsa and removes it from the list; a non-empty folder
 * is left in place.
 */
final public class LocalDeleteTask extends Task 
{
    public String folderName;
    public int index;

    public boolean isFolder;
    
    public LocalDeleteTask(wExplorer p_explorer, String p_folderName, int p_index, boolean p_isFolder) 
    {
        super(p_explorer);

        folderName = p_folderName;
        index = p_index;
        this.isFolder = p_isFolder;
    }
    
    /**
     * Always returns 0, also when fsa is null or deleting throws.
     */
    public final int execute() 
    {
        String cwd = explorer.fm.currentPath;
        
        String prefix = explorer.fm.rootPath;
        
        try 
        {
            if (explorer.fsa != null) 
            {
                // The full path is rootPath + currentPath + folderName with no separator added, so
                // currentPath must end with one.
                explorer.fsa.setPath(prefix + cwd + folderName);
                // With FileConnectionStorage this is also true when the entry is already gone, so
                // the row is removed then too.
                if (explorer.fsa.deleteFile()) 
                {
                    // Both removals take the same index, so the list rows and the listing entries
                    // must stay aligned.
                    explorer.fm.deleteItem(index);
                    // isFolder is set for a folder, whose row leaves the listing as a folder
                    if (isFolder)
                        explorer.fm.listing.removeDirName(index);
                    else
                        explorer.fm.listing.removeEntry(index);
                }
                else if (isFolder) 
                {
                    Alert alert = new Alert(errorPrefix, "Папка \"" + folderName + "\" не пуста!", null, AlertType.ERROR);
                    alert.setTimeout(Alert.FOREVER);

                    Display.getDisplay(explorer).setCurrent(alert, explorer.fm.list);
                    // After the error alert the list is shown by the alert's dismissal, so
                    // showList is skipped here. Exceptions are swallowed and fall through to
                    // showList.
                    return 0;
                }
            }
        }
        catch (Exception e) 
        {
        }

        // Reached after a removal, a failed file delete, a missing fsa or an exception. Only the
        // folder alert returns early.
        explorer.fm.showList();
        return 0;
    }
}
