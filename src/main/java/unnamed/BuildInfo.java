/*
 * Reads the build version from a classpath properties resource, returning an empty string when the
 * resource or the key is missing.
 */
package unnamed;

/**
 * The version of this build, read from the build's version.properties.
 */
public final class BuildInfo {

    public static String getVersion() {
        java.util.Properties properties = new java.util.Properties();
        try (java.io.InputStream in = BuildInfo.class.getResourceAsStream("/version.properties")) {
            if (in != null) {
                properties.load(in);
            }
        } catch (java.io.IOException e) {
            // A read failure is printed, and the default is still returned.
            e.printStackTrace();
        }
        return properties.getProperty("version", "");
    }
}
