package unnamed;

/**
 * Plain mutable record. All fields are public and set once by the constructor.
 */
public final class FileInfo {

    public int type;
    public long size;
    public String name;
    public int index;

    public FileInfo(int type, long size, String name, int index) {
        this.type = type;
        this.size = size;
        this.name = name;
        this.index = index;
    }
}
