/*
 * Reads bootstrap.properties from the classpath, turns its two comma-separated library lists into
 * sources of a LauncherClassLoader, then loads the startup class through that loader and creates
 * an instance of it with its no-argument constructor. Internal libraries are added before external
 * ones, so they are searched first. A missing or unreadable properties file, an unknown startup
 * class or any other failure shows an error dialog and exits with status 1.
 */
package com.valbedor.loader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

    public class Launcher {

        public String getStartupClassName() {
            return "Start";
        }

        public static void main(String[] args) {
            new Launcher().launch();
        }

        /**
         * Missing keys fall back to defaults: StartupClass to "Start" and both library lists to
         * "". An empty list yields no tokens, which leaves the loader with no sources, so every
         * class then comes from the system class loader.
         */
        private void launch() {
            //Look for bootstrap properties file
            InputStream stream = getClass().getClassLoader().getResourceAsStream("bootstrap.properties");
            //Cannot start ...
            if (stream == null) {
                JOptionPane.showMessageDialog(null, "No available bootstrap.properties file", "Launcher", JOptionPane.ERROR_MESSAGE);
                System.exit(1);
            }
            //Read the resource
            Properties props = new Properties();
            try {
                props.load(stream);
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(null, "Cannot read bootstrap.properties file", "Launcher", JOptionPane.ERROR_MESSAGE);
                System.exit(1);
            } finally {
                // A failed close is ignored because the properties have already been read by this
                // point.
                try {
                    stream.close();
                } catch (IOException ex) {
                }
            }
            //Properties filled, start the app
            String startupClass = props.getProperty("StartupClass", "Start");
            String hereLibraries = props.getProperty("InternalLibraries", "");
            String libraries = props.getProperty("Libraries", "");
            startApplication(startupClass, hereLibraries, libraries);
        }

        private void startApplication(String startupName, String internalLibs, String libraries) {
            try {
                // The instance is created only for its side effects, so the application has to
                // start its work in the startup class's constructor.
                LauncherClassLoader loader = new LauncherClassLoader();
                //Internal libraries
                loadInternalLibraries(internalLibs, loader);
                //External libraries
                loadLibraries(libraries, loader);
                //Load startup class
                Class startup = loader.loadClass(startupName);
                //Hey, let's start this baby :-)				
                startup.newInstance();
            } catch (ClassNotFoundException ex) {
                // Reached when neither the loader's sources nor the system class loader can supply
                // startupName.
                String msg = new StringBuffer(startupName).append(" class can't be located").toString();
                JOptionPane.showMessageDialog(null, msg, "Launcher", JOptionPane.ERROR_MESSAGE);
                System.exit(1);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(null, ex.getMessage(), "Launcher", JOptionPane.ERROR_MESSAGE);
                ex.printStackTrace();
                System.exit(1);
            }
        }

        private void loadInternalLibraries(String names, LauncherClassLoader loader) {
            // Empty tokens are skipped and whitespace is kept, so "a.zip,,b.zip" gives two names
            // while "a.jar, b.jar" gives "a.jar" and " b.jar".
            StringTokenizer tokenizer = new StringTokenizer(names, ",");
            while (tokenizer.hasMoreTokens()) {
                // A name that is not on the classpath yields a null stream, which addStream
                // reports and then skips.
                loader.addStream(getClass().getClassLoader().getResourceAsStream(tokenizer.nextToken()));
            }
        }

        private void loadLibraries(String names, LauncherClassLoader loader) {
            StringTokenizer tokenizer = new StringTokenizer(names, ",");
            while (tokenizer.hasMoreTokens()) {
                // addLibrary picks an archive or a directory source from the path's suffix.
                loader.addLibrary(tokenizer.nextToken());
            }
        }
    }
