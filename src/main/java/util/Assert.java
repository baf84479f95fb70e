/*
 * Builds assertion errors with a fixed prefix for states that must never occur; the class cannot
 * be instantiated.
 */
package util;

public final class Assert {

    /** The error for a state that must never be reached; the caller throws it. */
    public static AssertionError fail(String message) {
        return new AssertionError("INTERNAL ASSERTION FAILED: " + message);
    }

    private Assert() {}

}
