package unnamed;

/**
 * FileRecord
 * This is a file record.
 */
public final class FileRecord {

    /**
     * Base file name.
     */
    public String baseName;

    /**
     * File extension.
     */
    public String ext;

    /**
     * Full file name.
     */
    public String name;

    /**
     * File modification time string.
     */
    public String date;

    /**
     * File size.
     */
    public long size;

    /**
     * Constructs a new FileRecord.
     */
    public FileRecord(String name, String baseName, String ext, String date, long size) {
        // Fields are stored as given; no split of name into baseName and ext is done here.
        this.name = name;
        this.baseName = baseName;
        this.ext = ext;
        this.date = date;
        this.size = size;
    }

}
