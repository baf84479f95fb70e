package tracing;

/**
 * Marks a section of work in the system trace; every push is closed by a pop.
 */
public final class Trace {

    public static void push(String name) {
        android.os.Trace.beginSection(name);
    }

    public static void pop() {
        android.os.Trace.endSection();
    }

    private Trace() {}

}
