/*
 * Compares two versions of package metadata and prints the differences. The metadata comes either
 * from metadata files read through MetadataParser or from Java-serialized snapshots. Every
 * comparison path ends in diff, which hands both trees to PackageDiff and returns its ChangeSet.
 * runCompare is the command-line path: it can save the current metadata as a snapshot, or diff a
 * snapshot against the current metadata or against another snapshot and print the result.
 * runDefine only parses options and prints a banner.
 */
package com.valbedor.lido.diff;

import com.valbedor.lido.Version;
import com.valbedor.lido.diff.output.DiffDeletionPrinter;
import com.valbedor.lido.diff.output.DiffPrinter;
import com.valbedor.lido.diff.tree.ChangeSet;
import com.valbedor.lido.diff.tree.PackageDiff;
import com.valbedor.lido.internal.MetadataConfig;
import com.valbedor.lido.metadata.PackageMetadata2;
import com.valbedor.lido.metadata.loader.ClassMetadataLoader;
import com.valbedor.lido.xml.MetadataParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class MetadataComparer {

    public MetadataComparer()
    {
    }
    
    /**
     * Reads a snapshot produced by write. An I/O failure or a missing class prints the trace and
     * becomes a RuntimeException.
     */
    public PackageMetadata2 read(File f)
    {
        PackageMetadata2 rc = null;
        
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            // The cast assumes the file holds a PackageMetadata2 as written by write; any other
            // object fails with a ClassCastException, which is not caught here.
            rc = (PackageMetadata2) in.readObject();
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException("Can't read " + f);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException("Can't read " + f);
        }
        
        return rc;
    }
    
    /**
     * Uses Java serialization, so every object reachable from root must be Serializable. A
     * NotSerializableException is an IOException, so it too is printed and rethrown as a
     * RuntimeException that names the file.
     */
    public void write(File f, PackageMetadata2 root)
    {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f))) {
            out.writeObject(root);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException("Can't write " + f);
        }
    }
    
    public ChangeSet compareFiles(String oldFile, String newFile) {
        MetadataParser metadataReader = new MetadataParser();
        MetadataConfig config = new MetadataConfig();
        config.setMetadataFile(oldFile);
        PackageMetadata2 h1 = metadataReader.readMetadata(config);

        metadataReader = new MetadataParser();
        config = new MetadataConfig();
        config.setMetadataFile(newFile);
        PackageMetadata2 h2 = metadataReader.readMetadata(config);
        
        return diff(h1, h2);
    }
    
    public ChangeSet compareWithFile(PackageMetadata2 h1, String newFile) {
        MetadataParser metadataReader = new MetadataParser();
        MetadataConfig config = new MetadataConfig();
        config.setMetadataFile(newFile);
        PackageMetadata2 h2 = metadataReader.readMetadata(config);
        
        return diff(h1, h2);
    }
    
    /**
     * Argument order decides which side counts as first: swapping h1 and h2 turns items found only
     * in h2 into items found only in h1.
     */
    public ChangeSet diff(PackageMetadata2 h1, PackageMetadata2 h2) {
        PackageDiff packageDiff = new PackageDiff(h1,h2);        
        return packageDiff.getDiff();
    }
    
    /**
     * Holds the switches runDefine parses; the three file names stay null unless their flag is
     * given.
     */
    public static class Options {
        public boolean verbose = false;

        /**
         * Whether a script is to be generated.
         */
        public boolean script = false;

        public String configFile;

        public String metadataFile;

        public String inputFile;
    }

    /**
     * Scans args left to right, ignoring unknown words. A flag that takes a value consumes the
     * next argument by advancing i, so "-config a.xml -v" sets configFile to a.xml and then
     * verbose. printUsage only prints, so processing continues after a usage message.
     */
    public static void runDefine(String[] args) {
        Options opt = new Options();
        int avlen = args.length;
        if (avlen == 0) {
            printUsage(null);
        }
        for (int i = 0; i < avlen; i++) {
            String arg = args[i];

            if (arg.equals("-verbose") || arg.equals("-v")) {
                opt.verbose = true;
            } else if (arg.equals("-script")) {
                opt.script = true;
            } else if (arg.equals("-schema")) {
                // When the flag is the last argument it has no value to take, so only the usage
                // message appears and the field stays null.
                if (i + 1 < avlen) {
                    opt.metadataFile = args[++i];
                } else {
                    printUsage("Missing parameter for -schema");
                }
            } else if (arg.equals("-metadata")) {
                if (i + 1 < avlen) {
                    opt.inputFile = args[++i];
                } else {
                    printUsage("Missing parameter for -metadata");
                }
            } else if (arg.equals("-config")) {
                if (i + 1 < avlen) {
                    opt.configFile = args[++i];
                } else {
                    printUsage("Missing parameter for -config");
                }
            }
        }
        new MetadataComparer().printBanner(opt);
    }

    private void printBanner(Options opt) {
        System.err.println("LiDO Schema Define");

        // tell the world where we came from and what we're doing
        Version.printBanner();

        MetadataConfig config = new MetadataConfig();
        // Without -metadata the config keeps the file MetadataConfig names by default, and that
        // default name is the one printed.
        if (opt.inputFile != null) {
            config.setMetadataFile(opt.inputFile);
        }

        System.err.println("Using " + config.getMetadataFile());

    }

    private static void printUsage(String msg) {
        if (msg != null) {
            System.err.println("Error : " + msg);
        }

        System.err
                .println("com.valbedor.lido.schema.Define [-noprompt] [-verbose] [-script] -config configFilename [-metadata jdoFilename] [-schema schemaFilename]");

    }

    public static void runCompare(String[] args) {        
        
        MetadataComparer mc = new MetadataComparer();
        //
        // 		in      fileName             -> write metadata in fileName
        // 		out     fileName             -> compare metadata with fileName
        // 		out     fileName1 fileName2  -> compare fileName1 with fileName2
        //
        if (args[0].equals("in")) {
            File f = new File(args[1]);
            MetadataParser metadataReader = new MetadataParser();
            MetadataConfig config = new MetadataConfig();
            // No file is set on this config, so the metadata read is the default one; loadClasses
            // runs on that tree before it is serialized.
            PackageMetadata2 h1 = metadataReader.readMetadata(config);
            System.out.println("Reading file " + config.getMetadataFile());
            ClassMetadataLoader classMetadataReader = new ClassMetadataLoader();
            classMetadataReader.loadClasses(h1);
            mc.write(f, h1);
            System.out.println("Writing file " + f.getAbsolutePath());
        } else if (args[0].equals("out")) {
            File f = new File(args[1]);
            PackageMetadata2 h1 = mc.read(f);
            PackageMetadata2 h2 = null;
            // Any third argument is taken as a second snapshot, so "out a.ser -lazy" tries to read
            // a file named -lazy.
            if (args.length > 2) { // fileName1 fileName2
                f = new File(args[2]);
                h2 = mc.read(f);
            } else { // current metadata
                MetadataParser metadataReader = new MetadataParser();
                MetadataConfig config = new MetadataConfig();
                // The snapshot moves to the second side and the freshly read current metadata
                // takes the first, so the current metadata is h1 and the file is h2.
                h2 = h1;
                h1 = metadataReader.readMetadata(config);
                ClassMetadataLoader classMetadataReader = new ClassMetadataLoader();
                classMetadataReader.loadClasses(h1);
                System.out.println("Comparing file " + config.getMetadataFile()
                        + " with " + f.getAbsolutePath());
            }

            boolean lazy = false;
            // Lazy output needs exactly four arguments, for example "out old.ser new.ser -lazy",
            // which always means two snapshots.
            if (args.length == 4) {
                if (args[3].equals("-lazy")) lazy = true;
            }

            ChangeSet diff = mc.diff(h1, h2);
            if (diff != null) {
                DiffPrinter diffPrinter = null;
                if (lazy) {
                    // Both printers get the ChangeSet at construction, and print is called once on
                    // whichever one was built.
                    diffPrinter = new DiffDeletionPrinter(diff);
                } else {
                    diffPrinter = new DiffPrinter(diff);
                }
                diffPrinter.print();
            } else {
                System.out.println("---> Projets identiques");
            }

        }

    }
    
    public static void main(String[] args) {
        runCompare(args);
    }

}
