package com.valbedor.lido;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class VersionTest {

    private static String run(String[] args) {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            Version.main(args);
        } finally {
            System.setOut(out);
        }
        return buf.toString();
    }

    @Test
    public void printsBannerAndUsage() {
        String help = run(new String[] {"-h"});
        assertTrue(help, help.startsWith("LiDO 1.2 build #028 (05/09/2002)"));
        assertTrue(help, help.contains("(C) 2001 Examplesoft"));
        assertTrue(help, help.contains("Usage :"));
        assertTrue(help, help.contains("java com.valbedor.lido.Version -lic -nogui"));

        // an unknown flag stops the reading: the -lic after it is never acted on
        String unknown = run(new String[] {"-x", "-lic"});
        assertTrue(unknown, unknown.contains("Unkown command: -x"));
        assertFalse(unknown, unknown.contains("Unkown command: -lic"));
        assertTrue(unknown, unknown.contains("Usage :"));
    }
}
