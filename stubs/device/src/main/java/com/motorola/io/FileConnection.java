// Stand-in for Motorola's device file API class com.motorola.io.FileConnection, with only the
// members RmsFsAccess calls. Compile class path only: never on the run-time or test class path
// (the MIDlet probes this class name).
package com.motorola.io;

import javax.microedition.io.StreamConnection;

public interface FileConnection extends StreamConnection {

    public abstract String[] list();

    public abstract long fileSize();

    public abstract boolean exists();

    public abstract boolean create();

    public abstract boolean delete();

    public abstract boolean mkdir();

    public abstract boolean rename(String newUrl);

    public abstract long lastModified();

    public abstract long availableSize();

    public abstract long totalSize();
}
