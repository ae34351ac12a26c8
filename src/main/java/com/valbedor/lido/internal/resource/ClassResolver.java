package com.valbedor.lido.internal.resource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.jdo.JDOFatalUserException;

/**
 * This class lets you easily resolve classes and resources using various ClassLoaders
 */
public class ClassResolver {

    /**
     * Lookup order: slot 0 the explicitly supplied loader (null, so skipped, when none was given),
     * slot 1 the thread context loader, slot 2 the loader of this class.
     */
    private ClassLoader[] loaders = new ClassLoader[3];

    public ClassResolver() {
        this.loaders[0] = null;
        this.loaders[1] = null;
        this.loaders[2] = getClass().getClassLoader();
    }

    public ClassResolver(ClassLoader loader) {
        this();
        this.loaders[0] = loader;
    }

    /**
     * Resolve a class name using the various class loaders
     */
    public synchronized Class loadClass(String className){
        Class clazz = null;
        ClassLoader[] loaders = getLoaders();
        for(int i = 0; i < loaders.length; i++) {
            ClassLoader loader = loaders[i];
            if(loader == null) continue;
            try{
                // Loads and initializes the class; the first loader that finds it wins.
                // ClassNotFoundException moves on to the next loader, while NoClassDefFoundError
                // stops the search.
                clazz = Class.forName(className, true, loader);
            }catch(ClassNotFoundException unable){
                //Let's try the next class loader
            } catch (NoClassDefFoundError e) {
                throw new JDOFatalUserException("Unable to load class "+ className, e);
            }
            if(clazz != null) break;
        }
        if(clazz == null) {
            // Reached only when every non-null loader failed to find the class.
            throw new JDOFatalUserException("Unable to locate class "+ className);
        }
        return clazz;
    }

    /**
     * Resolve a resource name using the various class loaders
     */
    public synchronized Resource loadResource(String resourceName){
        Resource resource = null;
        ClassLoader[] loaders = getLoaders();
        for(int i = 0; i < loaders.length; i++) {
            ClassLoader loader = loaders[i];
            if(loader == null) continue;
            // The first loader that returns a stream wins.
            InputStream is = loader.getResourceAsStream(resourceName);
            if(is != null){
                resource = new Resource.ClasspathResource(resourceName, is);
                break;
            }
        }
        if (resource == null) {
            // Falls back to a file path, resolved against the working directory for a relative
            // name; null is returned when neither source has the resource.
            File file = new File(resourceName);
            if (file.exists()) {
                FileInputStream stream = null;
                try {
                    stream = new FileInputStream(file);
                    resource = new Resource.FileResource(resourceName, stream);
                } catch (FileNotFoundException e) {
                }
            }
        }
        return resource;
    }

    private final ClassLoader[] getLoaders() {
        // Refreshed on every lookup so the calling thread's current context loader is used; both
        // callers are synchronized around this write to the shared array.
        this.loaders[1] = Thread.currentThread().getContextClassLoader();
        return loaders;
    }
}
