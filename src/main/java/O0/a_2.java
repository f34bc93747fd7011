/*
 * A callback with no arguments, run when a poll has finished.
 */
package O0;

public interface a_2 {
    Object a();
}
