/*
 * Keeps one directory listing as three vectors reached through one combined offset: plain file
 * names first, then directory names, then FileRecord entries. isFile, isDirectory and isEntry sort
 * an offset into one of these ranges. The getters, setters and removers subtract the lengths of
 * the earlier vectors to reach the right slot. Directory names and entries are kept in ascending
 * order as they are inserted, while file names stay in arrival order. For example, with 2 file
 * names and 3 directory names, offsets 0–1 are files, 2–4 are directories, and offset 6 reaches
 * entries.elementAt(1).
 */
package unnamed;

import java.util.Vector;

final public class DirectoryListing 
{
    public Vector fileNames = new Vector();
    public Vector dirNames = new Vector();
    public Vector entries = new Vector();
    public String baseUrl;
    /**
     * Set to the current time in milliseconds by the constructor and again by each updateTimestamp
     * call.
     */
    public long timestamp;
    /**
     * Turned on by addEntry and never turned back off here, even when the matching entry is
     * removed.
     */
    public boolean hasIndexWml = false;
    public boolean hasIndexHtml = false;

    public DirectoryListing(String baseUrl) 
    {
        this.baseUrl = baseUrl;
        updateTimestamp();
    }

    public final void addFileName(String fileName) 
    {
        fileNames.addElement(fileName);
    }

    public final void addDirName(String dirName) 
    {
        // A linear insertion sort puts the new name before the first existing name that compares
        // greater, so ["a","c"] plus "b" gives ["a","b","c"]. An equal name lands after its
        // duplicates, and a name greater than all the others is appended.
        for (int i = 0; i < dirNames.size(); ++i) 
        {
            String existing = (String)dirNames.elementAt(i);

            if (existing.compareTo(dirName) > 0) 
            {
                dirNames.insertElementAt(dirName, i);
                return;
            }
        }

        dirNames.addElement(dirName);
    }

    /**
     * Entries are sorted by record name against fileName. Only exact names "index.wml" and "index.html"
     * set the flags.
     */
    public final void addEntry(String fileName, String baseName, String ext, String date, long size) 
    {
        if (fileName.equals("index.wml"))
            hasIndexWml = true;
        if (fileName.equals("index.html"))
            hasIndexHtml = true;
        
        for (int i = 0; i < entries.size(); ++i) 
        {
            FileRecord record = (FileRecord)entries.elementAt(i);
            
            if (record.name.compareTo(fileName) > 0) 
            {
                entries.insertElementAt(new FileRecord(fileName, baseName, ext, date, size), i);
                return;
            }
        }

        entries.addElement(new FileRecord(fileName, baseName, ext, date, size));
    }

    public final void updateTimestamp() 
    {
        timestamp = System.currentTimeMillis();
    }

    public final boolean isFile(int offset) 
    {
        if (offset < 0)
            return false;
        
        if (fileNames.size() > 0) 
            if (offset < fileNames.size())
                return true;

        return false;
    }

    public final boolean isDirectory(int offset) 
    {
        if (offset < 0)
            return false;
        
        // Directory offsets start right after the file names, so the valid range runs from
        // fileNames.size() to fileNames.size() + dirNames.size() - 1.
        if (dirNames.size() > 0) 
            if (offset >= fileNames.size()) 
                if (offset < (fileNames.size() + dirNames.size()))
                    return true;

        return false;
    }

    public final boolean isEntry(int offset) 
    {
        if (offset < 0)
            return false;
        
        // Any non-negative offset past the file and directory ranges counts as an entry.
        if (!isFile(offset)) 
            if (!isDirectory(offset))
                return true;
        
        return false;
    }

    public final String getFileName(int offset) 
    {
        if (isFile(offset))
            return (String)fileNames.elementAt(offset);

        return null;
    }

    public final String getDirName(int offset) 
    {
        if (isDirectory(offset))
            return (String)dirNames.elementAt(offset - fileNames.size());

        return null;
    }
    
    public final FileRecord getEntry(int offset) 
    {
        if (!isFile(offset)) 
            if (!isDirectory(offset)) 
                return (FileRecord)entries.elementAt(offset - fileNames.size() - dirNames.size());

        return null;
    }

    public final void removeDirName(int offset) 
    {
        // Removing a directory shifts every later directory and all entry offsets down by one, so
        // offsets held by callers must be worked out again.
        if (isDirectory(offset))
            dirNames.removeElementAt(offset - fileNames.size());
    }
    
    public final void removeEntry(int offset) 
    {
        if (isEntry(offset))
            entries.removeElementAt(offset - fileNames.size() - dirNames.size());
    }
    
    /**
     * The size is stored in the size field, which getEntrySize also reads; -1 there means no
     * entry.
     */
    public final void setEntrySize(int offset, int fileSize) 
    {
        FileRecord entry = getEntry(offset);
        if (entry != null)
            entry.size = fileSize;
    }

    public final void setEntryDate(int offset, String date) 
    {
        FileRecord entry = getEntry(offset);
        if (entry != null)
            entry.date = date;
    }
    
    public final long getEntrySize(int offset) 
    {
        FileRecord entry = getEntry(offset);
        if (entry != null)
            return entry.size;

        return -1;
    }
}
