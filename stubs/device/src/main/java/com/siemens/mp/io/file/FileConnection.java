// Stand-in for Siemens' device file API class com.siemens.mp.io.file.FileConnection (shaped as
// JSR-75's FileConnection), with only the members MobileFileStore calls. Compile class path only:
// never on the run-time or test class path (the MIDlet probes this class name).
package com.siemens.mp.io.file;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.StreamConnection;

public interface FileConnection extends StreamConnection {

    public abstract Enumeration list() throws IOException;

    public abstract long fileSize() throws IOException;

    public abstract boolean exists();

    public abstract void create() throws IOException;

    public abstract void delete() throws IOException;

    public abstract void mkdir() throws IOException;

    public abstract void rename(String newName) throws IOException;

    public abstract long lastModified();

    public abstract long availableSize();

    public abstract long totalSize();
}
