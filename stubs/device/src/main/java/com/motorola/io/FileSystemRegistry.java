// Stand-in for Motorola's device file API class com.motorola.io.FileSystemRegistry, with only the
// member RmsFsAccess calls. Compile class path only: never on the run-time or test class path.
// The body never runs.
package com.motorola.io;

public class FileSystemRegistry {

    public static String[] listRoots() {
        throw new RuntimeException("stand-in");
    }
}
