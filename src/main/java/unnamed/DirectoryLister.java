/*
 * Builds a DirectoryListing for the file manager's current path and hands it to the file manager
 * through setListing. When both the current path and the root path are empty, it lists the roots
 * reported by explorer.fsa. Otherwise it points fsa at the root path plus the current path and
 * lists the files there. Each name becomes either a directory entry, with its trailing slash
 * removed, or a file entry split into a base name and an extension.
 */
package unnamed;

import java.util.Vector;

import wen.wExplorer;

/**
 * DirectoryLister
 * This task builds the directory listing for the file manager.
 */
public final class DirectoryLister extends Task {

    /**
     * Constructs a new DirectoryLister task.
     */
    public DirectoryLister(wExplorer explorer) {
        // execute reaches the file manager and fsa through the explorer passed here.
        super(explorer);
    }

    /**
     * Fills the file manager with the entries of its current directory.
     * Always returns 0.
     */
    public final int execute() {
        String dirUrl = explorer.fm.currentPath;
        String rootPath = explorer.fm.rootPath;

        DirectoryListing entries = new DirectoryListing(dirUrl);
        if (dirUrl.equals("") && rootPath.equals("")) {
            // No directory chosen yet: list the file system roots
            if (explorer.fsa != null) {
                String[] roots = explorer.fsa.listRoots();
                if (roots != null) {
                    for (int i = 0; i < roots.length; i++) {
                        entries.addFileName(roots[i]);
                    }
                }
            }
        }
        else {
            try {
                // The root path is prefixed with no separator added; for example, root "/e/" and
                // current "docs/" give "/e/docs/".
                String fullPath = rootPath + dirUrl;

                if (explorer.fsa != null) {
                    explorer.fsa.setPath(fullPath);

                    String[] listing = explorer.fsa.listFiles();
                    Vector searchResult = new Vector();

                    // Add double dot at first
                    searchResult.addElement("..");
                    // In this branch ".." always heads the listing, ahead of every fsa result.
                    entries.addDirName("..");

                    for (int i = 0; i < listing.length; i++) {
                        String entry = listing[i];
                        // A trailing slash marks a directory; for example, "music/" becomes the
                        // directory entry "music".
                        if (entry.endsWith("/")) {
                            // A directory
                            entry = entry.substring(0, entry.length() - 1);
                            String dirName = entry;
                            searchResult.addElement(dirName);
                            entries.addDirName(dirName);
                        }
                        else {
                            // A file
                            String date = "Mar 24 15:00";
                            long size = 1000;

                            // The split is at the last dot: "a.tar.gz" gives base "a.tar" and
                            // extension "gz", and "a." gives extension "". A name with no dot
                            // keeps itself as the base name and gets an empty extension.
                            int dot = entry.lastIndexOf('.');
                            if (dot == -1) {
                                entries.addEntry(entry, entry, "", date, size);
                            } else {
                                String baseName = entry.substring(0, dot);
                                String ext = entry.substring(dot+1, entry.length());
                                entries.addEntry(entry, baseName, ext, date, size);
                            }
                        }
                    }
                }
            }
            catch (Exception ex) {
            }
        }

        // This also runs after an exception inside the try is caught, so the file manager then
        // receives whatever entries were added before the failure.
        explorer.fm.setListing(entries);
        return 0;
    }

}
