/*
 * Plain mutable holder for a file's path, size, modification time, title and author.
 */
package map.vehicle;

public class FileRecord {
    public String path;
    public long fileSize;
    public long lastModified;
    public String title;
    public String author;
}
