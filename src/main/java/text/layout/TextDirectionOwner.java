/*
 * The owner type of a TextDirectionDetector; the detector only checks that it is there.
 */
package F;

public class g {
}
