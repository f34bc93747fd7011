/*
 * The single value that callbacks with no result return.
 */
package H0;

public final class c_2 {
    public static final c_2 c = new c_2();

    private c_2() {}
}
