// Stand-in for Siemens' device file API class com.siemens.mp.io.file.FileSystemRegistry (shaped as
// JSR-75's), with only the member MobileFileStore calls. Compile class path only: never on the
// run-time or test class path. The body never runs.
package com.siemens.mp.io.file;

import java.util.Enumeration;

public class FileSystemRegistry {

    public static Enumeration listRoots() {
        // This stub always throws, unlike JSR-75's listRoots, which returns the mounted roots.
        throw new RuntimeException("stand-in");
    }
}
