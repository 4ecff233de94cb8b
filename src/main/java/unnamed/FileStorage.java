/*
 * File access on the phone, implemented by FileConnectionStorage. A caller first sets the path
 * with setPath, then calls an operation that acts on that path; each opened stream is given back
 * to the matching close method.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

public interface FileStorage {

    public abstract void setPath(String path);

    public abstract String[] listRoots();

    /**
     * FileConnectionStorage returns null, not an empty array, for an empty folder or a failed
     * listing.
     */
    public abstract String[] listFiles();

    public abstract byte[] readBytes();

    public abstract boolean writeBytes(byte[] data);

    public abstract boolean exists();

    public abstract boolean createFile();

    public abstract boolean deleteFile();

    public abstract boolean createDirectory();

    public abstract boolean renameFile(String newpath);

    /**
     * FileConnectionStorage gives -1 when the path cannot be opened or is a folder.
     */
    public abstract long getSize();

    public abstract long getLastModified();

    public abstract InputStream openInputStream();

    public abstract OutputStream openOutputStream();

    public abstract void closeInputStream(InputStream is);

    public abstract void closeOutputStream(OutputStream os);

    public abstract long getAvailableSize();

    public abstract long getTotalSize();
}
