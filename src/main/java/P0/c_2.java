/*
 * Null checks shared by the task classes: a missing view field ends a task with the lateinit
 * error, and a null value where one is required with a NullPointerException.
 */
package P0;

import java.util.Objects;

public final class c_2 {

    private c_2() {}

    /** Equality that treats two nulls as equal. */
    public static boolean a(Object first, Object second) {
        return Objects.equals(first, second);
    }

    /** Throws a NullPointerException for a null value. */
    public static void b(Object value) {
        if (value == null) throw new NullPointerException();
    }

    /** Throws a NullPointerException that names the expression that gave null. */
    public static void d(Object value, String expression) {
        if (value == null) throw new NullPointerException(expression + " must not be null");
    }

    /** Throws a NullPointerException that names the parameter that is null. */
    public static void e(Object value, String paramName) {
        if (value == null) throw new NullPointerException("Parameter specified as non-null is null: parameter " + paramName);
    }

    /** Throws the error for a property read before it was set. */
    public static void g(String name) {
        throw new IllegalStateException("lateinit property " + name + " has not been initialized");
    }
}
