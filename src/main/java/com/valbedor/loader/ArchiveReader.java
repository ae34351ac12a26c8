package com.valbedor.loader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads the entries of a jar or zip file given by its path. The archive is opened for each
 * request, so a missing or unreadable archive simply has no entries.
 */
public class ArchiveReader {

    private File archive;

    public ArchiveReader(String jarOrZipPath) {
        this.archive = new File(jarOrZipPath);
    }

    /**
     * The content of the entry, or null if the archive has no such entry.
     */
    public byte[] readBytes(String entryName) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(archive);
            ZipEntry entry = zip.getEntry(entryName);
            if (entry == null) {
                return null;
            }
            InputStream input = zip.getInputStream(entry);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] data = new byte[1024];
            int count;
            while ((count = input.read(data, 0, data.length)) != -1) {
                buffer.write(data, 0, count);
            }
            input.close();
            return buffer.toByteArray();
        } catch (IOException ex) {
            return null;
        } finally {
            close(zip);
        }
    }

    /**
     * A jar:file:...!/name URL for the entry, or null if the archive has no such entry.
     */
    public URL findResource(String name) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(archive);
            if (zip.getEntry(name) == null) {
                return null;
            }
            return new URL("jar:" + archive.toURI().toURL() + "!/" + name);
        } catch (MalformedURLException ex) {
            return null;
        } catch (IOException ex) {
            return null;
        } finally {
            close(zip);
        }
    }

    private void close(ZipFile zip) {
        if (zip != null) {
            try {
                zip.close();
            } catch (IOException ex) {
            }
        }
    }
}
