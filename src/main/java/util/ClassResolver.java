package util;

/**
 * The screen class that an intent extra names by its full class name.
 */
public abstract class ClassResolver {
    public static Class forName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("No screen class " + className, e);
        }
    }
}
