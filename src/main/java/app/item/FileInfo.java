/*
 * Pairs a File with a name and an int size; with no setters, the values given at construction stay
 * fixed.
 */
package app.item;

import java.io.File;

public class FileInfo {
    private File file;
    private int size;
    private String name;

    /**
     * Leaves file and name null and size 0.
     */
    public FileInfo() {}

    public FileInfo(File file, String name, int size) {
        this.file = file;
        this.size = size;
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public File getFile() {
        return this.file;
    }

    public int getSize() {
        return this.size;
    }
}
