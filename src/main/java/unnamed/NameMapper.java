/*
 * Returns every class name unchanged, so lookups use names as given.
 */
package unnamed;

/**
 * Maps a class name to the name the class is defined under; classes keep their own names.
 */
final class NameMapper {

    static String translate(String name) {
        return name;
    }
}
