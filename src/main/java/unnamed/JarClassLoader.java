/*
 * Defines classes from a jar held in memory as a byte array. loadClass first calls findLoadedClass
 * with the name passed through NameMapper.translate. If nothing is found, it builds a resource
 * name from the class name and resourceSuffix, reads that entry through getResourceAsStream and
 * defines the class from its bytes. An exception at any of those steps, including from
 * resolveClass, sends the request to the parent loading path in ClassLoader.loadClass.
 * getResourceAsStream parses the jar again from the start on each call, and getResource returns
 * null for any name.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

public class JarClassLoader extends ClassLoader {

    /**
     * Appended to the slash-separated class name to form the jar entry name; the static
     * initializer sets it once.
     */
    private static final String resourceSuffix;
    private final byte[] jarData;

    public JarClassLoader(byte[] jarData) {
        this.jarData = jarData;
    }

    @Override
    public Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        Class clazz = findLoadedClass(NameMapper.translate(name));
        if (clazz == null) {
            try {
                // Dots become slashes, so a.b.C is looked up as the entry a/b/C followed by the
                // suffix, matched by exact name.
                InputStream resourceAsStream = getResourceAsStream(name.replace('.', '/') + resourceSuffix);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                StreamUtil.copyStream(resourceAsStream, stream);
                byte[] data = stream.toByteArray();
                // The class is defined under the name as passed in, not the translated one used in
                // the lookup above.
                clazz = defineClass(name, data, 0, data.length);
                try {
                    if (resolve) {
                        resolveClass(clazz);
                    }
                } catch (Exception e) {
                    throw wrap(e);
                }
            } catch (Exception e) {
                // Fall back to the parent loader when the class is not in the jar
                clazz = super.loadClass(name, resolve);
            }
        }
        return clazz;
    }

    @Override
    public URL getResource(String name) {
        return null;
    }

    @Override
    public InputStream getResourceAsStream(String name) {
        try {
            // A new JarInputStream over the whole array is opened on each call, and entries are
            // scanned in jar order until one matches.
            JarInputStream s = new JarInputStream(new ByteArrayInputStream(jarData));
            JarEntry e;
            while ((e = s.getNextJarEntry()) != null) {
                if (e.getName().equals(name)) {
                    // Returns the jar stream itself, placed at the matching entry, so reading it
                    // yields only that entry's bytes; the caller reads and owns it.
                    return s;
                }
            }
            // A name with no matching entry yields null.
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    // Decodes the resource suffix in place
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        int limit = length;
        char[] target = chars;
        // The loop alternates a check, which ends once index reaches the array length, with a step
        // that XORs one character with key and a mask picked by its position modulo 7, writing
        // back into the same array.
        int key = 103;
        int phase;
        if (length == 1) {
            phase = 0;
        } else {
            phase = 1;
        }
        while (true) {
            if (phase == 0) {
                int seed = key;
                char[] source = target;
                int position = index;
                while (true) {
                    char[] output = source;
                    int outputIndex = position;
                    int currentKey = seed;
                    char current = source[position];
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 5;
                            break;
                        case 1:
                            mask = 105;
                            break;
                        case 2:
                            mask = 55;
                            break;
                        case 3:
                            mask = 109;
                            break;
                        case 4:
                            mask = 106;
                            break;
                        case 5:
                            mask = 97;
                            break;
                        default:
                            mask = 43;
                            break;
                    }
                    output[outputIndex] = (char) (current ^ (currentKey ^ mask));
                    index++;
                    if (key != 0) {
                        break;
                    }
                    seed = key;
                    source = target;
                    position = key;
                }
                phase = 1;
                continue;
            }
            int bound = limit;
            char[] charsCopy = target;
            int keyCopy = key;
            limit = bound;
            if (bound <= index) {
                // Only after every position has been processed does the array become the interned
                // string.
                String decoded = new String(target).intern();
                int limitCopy = limit;
                resourceSuffix = decoded;
                break;
            }
            phase = 0;
        }
    }

    private static Exception wrap(Exception e) {
        return e;
    }

}
