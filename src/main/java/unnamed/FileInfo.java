/*
 * Holds one item's record id, modification value, name and index in public fields, all filled by
 * the constructor.
 */
package unnamed;

public final class FileInfo {

    public int recordId;
    public long modified;
    public String name;
    public int index;

    public FileInfo(int recordId, long modified, String name, int index) {
        this.recordId = recordId;
        this.modified = modified;
        this.name = name;
        this.index = index;
    }
}
