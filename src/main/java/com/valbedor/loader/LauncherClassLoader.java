/*
 * A class loader with no parent that finds class bytes and resources in an ordered list of
 * sources: archive files, directories and zip data read from streams. For each lookup it asks the
 * sources in the order they were added and takes the first hit. Classes it defines are cached by
 * name. Names no source can supply, names starting with "java." and the loader's own class name go
 * to findSystemClass instead. loadClass is synchronized, so a class is looked up and defined by
 * one thread at a time.
 */
package com.valbedor.loader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

    public class LauncherClassLoader extends ClassLoader {

        /**
         * Maps class name to Class, but only for classes this loader defined itself; classes from
         * the system loader are not stored here.
         */
        private Hashtable loadedClasses = new Hashtable();
        /**
         * Zero, the default, means '/' (see toClassPath).
         */
        private char separator;
        private Vector sources = new Vector();
        /**
         * Paths already passed to addLibrary; streams are not tracked here, so the same stream
         * data can be added twice.
         */
        private Vector addedPaths = new Vector();
        protected boolean cacheEnabled = false;
        protected boolean autoDefine = true;

        /**
         * The parent is the bootstrap loader, which is why loadClass falls back to findSystemClass
         * explicitly.
         */
        public LauncherClassLoader() {
            super(null);
        }

        public Class loadClass(String name) throws ClassNotFoundException {
            return loadClass(name, true);
        }

        public void addLibrary(String path) {
            if (!addedPaths.contains(path)) {
                // The suffix check is case-sensitive, so "lib.JAR" is treated as a directory.
                if (path.endsWith(".jar") || path.endsWith(".zip")) {
                    sources.add(new ArchiveResource(path));
                } else {
                    sources.add(new DirectoryResource(path));
                }
                addedPaths.add(path);
            }
        }

        public void addStream(InputStream stream) {
            try {
                if (stream == null) {
                    System.out.println("Internal resource not found");
                    return;
                } else {
                    sources.add(new StreamResource(stream));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Only the loader's own sources are searched, never a parent. StreamResource always
         * answers null, so internal libraries never supply resource URLs.
         */
        public URL getResource(String name) {
            URL result = null;
            Iterator itSource = sources.iterator();
            while (itSource.hasNext()) {
                ResourceSource source = (ResourceSource) itSource.next();
                result = source.findResource(name);
                if (result != null) {
                    break;
                }
            }
            return result;
        }

        public synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
            byte[] bytes = null;
            Class loadedClass = (Class) loadedClasses.get(name);
            if (loadedClass == null) {
                // defineClass refuses names in the java package. The loader's own class is always
                // taken from the system loader rather than redefined from a source.
                if (!name.equals(getClass().getName()) && !name.startsWith("java.")) {
                    bytes = readClassBytes(name);
                }
                if (bytes == null) {
                    try {
                        // Rethrows the exception unchanged when the system loader fails too.
                        return super.findSystemClass(name);
                    } catch (ClassNotFoundException e) {
                        throw e;
                    }
                } else {
                    // The package is defined first so that getPackage returns a Package for every
                    // class this loader defines.
                    definePackageFor(name);
                    loadedClass = defineClass(name, bytes, 0, bytes.length);
                    if (loadedClass == null) {
                        throw new ClassFormatError();
                    }
                    Object old = loadedClasses.put(name, loadedClass);
                    if (resolve) {
                        resolveClass(loadedClass);
                    }
                    return loadedClass;
                }
            } else {
                return loadedClass;
            }
        }

        /**
         * For "com.x.Main" this defines "com.x" once, with every version and vendor field null.
         * Classes in the default package have no '.' and are skipped.
         */
        private void definePackageFor(String name) {
            int index = name.lastIndexOf('.');
            if (index != -1) {
                String packageName = name.substring(0, index);
                if (getPackage(packageName) == null) {
                    definePackage(packageName, null, null, null, null, null, null, null);
                }
            }
        }

        /**
         * Passing 0 restores the default '/' separator.
         */
        public void setSeparator(char c) {
            separator = c;
        }

        /**
         * Converts the name to an entry path and returns the bytes from the first source that has
         * it, or null when no source does.
         */
        byte[] readClassBytes(String name) {
            byte[] result = null;
            name = toClassPath(name);
            Iterator itSources = sources.iterator();
            while (itSources.hasNext()) {
                ResourceSource resource = (ResourceSource) itSources.next();
                result = resource.readBytes(name);
                if (result != null) {
                    break;
                }
            }
            return result;
        }

        /**
         * For example "com.x.Main" gives "com/x/Main.class", or "com\x\Main.class" after
         * setSeparator('\\').
         */
        protected String toClassPath(String name) {
            if (separator == 0) {
                return name.replace('.', '/') + ".class";
            } else {
                return name.replace('.', separator) + ".class";
            }
        }

        /**
         * Passes both lookups straight to an ArchiveReader built from the library path.
         */
        class ArchiveResource implements ResourceSource {

            private ArchiveReader archive;

            public ArchiveResource(String libraryPath) {
                this.archive = new com.valbedor.loader.ArchiveReader(libraryPath);
            }

            public byte[] readBytes(String name) {
                return archive.readBytes(name);
            }

            public URL findResource(String name) {
                return archive.findResource(name);
            }
        }

        class DirectoryResource implements ResourceSource {

            private File root;

            public DirectoryResource(String libraryPath) {
                this.root = new File(libraryPath);
            }

            /**
             * The entry is resolved against the directory root, and the buffer is sized from the
             * file's length. A missing file or an I/O error gives null, so loadClass then tries
             * the next source or the system loader.
             */
            public byte[] readBytes(String name) {
                byte[] buffer;
                File entry = new File(root, name);
                if (!entry.exists()) {
                    return null;
                } else {
                    try {
                        InputStream entryIS = new FileInputStream(entry);
                        try {
                            buffer = new byte[(int) entry.length()];
                            entryIS.read(buffer);
                        } finally {
                            entryIS.close();
                        }
                    } catch (IOException ex) {
                        return null;
                    }
                }
                return buffer;
            }

            /**
             * File.toURL gives a file URL for the entry, or null if the entry does not exist or
             * conversion fails.
             */
            public URL findResource(String name) {
                File entry = new File(root, name);
                if (!entry.exists()) {
                    return null;
                } else {
                    try {
                        return entry.toURL();
                    } catch (IOException ex) {
                        return null;
                    }
                }
            }
        }

        /**
         * Wraps a stream of zip data. The first readBytes call drains and closes the stream and
         * keeps its bytes in content, so later calls work from memory.
         */
        class StreamResource implements ResourceSource {

            private InputStream stream;
            private byte[] content;

            public StreamResource(InputStream stream) {
                this.stream = stream;
            }

            public byte[] readBytes(String name) {
                try {
                    String entryName = name;
                    if (content == null) {
                        ByteArrayOutputStream all = new ByteArrayOutputStream();
                        byte[] chunk = new byte[1024];
                        int n;
                        while ((n = stream.read(chunk)) != -1) {
                            all.write(chunk, 0, n);
                        }
                        stream.close();
                        content = all.toByteArray();
                    }
                    // Each lookup starts a fresh ZipInputStream over the cached bytes and scans
                    // the entries from the start for an exact name match.
                    ZipInputStream zipInput = new ZipInputStream(new ByteArrayInputStream(content));
                    ZipEntry entry = zipInput.getNextEntry();
                    while (entry != null) {
                        if (entry.getName().equals(entryName)) {
                            break;
                        }
                        entry = zipInput.getNextEntry();
                    }
                    if (entry == null) {
                        return null;
                    }
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    byte[] data = new byte[1024];
                    int count = -1;
                    // A read returns -1 at the end of the current entry, so only the matched
                    // entry's data is copied.
                    while ((count = zipInput.read(data, 0, data.length)) != -1) {
                        buffer.write(data, 0, count);
                    }
                    zipInput.close();
                    buffer.flush();
                    return buffer.toByteArray();
                } catch (IOException ex) {
                    ex.printStackTrace();
                    return null;
                }
            }

            public URL findResource(String name) {
                return null; // stream sources provide no URLs
            }
        }

        public String toString() {
            StringBuffer buffer = new StringBuffer();
            buffer.append("com.valbedor.launcher.LauncherClassLoader : contains ");
            buffer.append(loadedClasses.toString());
            buffer.append(" and ").append(addedPaths.toString());
            return buffer.toString();
        }

        /**
         * Each lookup method returns null when the source has no entry by that name, which tells
         * the loader to go on to the next source.
         */
        interface ResourceSource {

            public byte[] readBytes(String name);

            public URL findResource(String name);

        }
    }
