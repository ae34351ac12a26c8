/*
 * Holds a named resource together with the open input stream it was found through and a kind code
 * telling whether it came from the classpath or the file system.
 */
package com.valbedor.lido.internal.resource;

import java.io.InputStream;

/**
 * This class represents an acquired resource (either a file or classpath resource)
 */
public class Resource {

    /**
     * Convenience subclass that fixes the kind to FILE_SYSTEM.
     */
    public static class FileResource extends Resource {
        public FileResource(String name, InputStream stream) {
            super(name, stream, FILE_SYSTEM);
        }
    }

    /**
     * Convenience subclass that fixes the kind to CLASSPATH.
     */
    public static class ClasspathResource extends Resource {
        public ClasspathResource(String name, InputStream stream) {
            super(name, stream, CLASSPATH);
        }
    }

    private String name;
    private InputStream stream;
    /**
     * CLASSPATH or FILE_SYSTEM when built through the subclasses, though the public constructor
     * accepts any int.
     */
    private int kind;

    private static final int CLASSPATH = 1;
    private static final int FILE_SYSTEM = 2;

    public Resource(String name, InputStream stream, int kind) {
        this.name = name;
        this.stream = stream;
        this.kind = kind;
    }

    public String getName() {
        return name;
    }

    /**
     * The stream is handed out as is; Resource itself never closes it.
     */
    public InputStream getStream() {
        return stream;
    }

    public int getKind() {
        return kind;
    }

    public String toString() {
        // Any kind other than CLASSPATH prints as file system.
        return "[file: " + name + " from " + (kind==CLASSPATH ? "classpath" : "file system") + "]";
    }
}
