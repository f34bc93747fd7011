/*
 * The owner type of a TextDirectionDetector; the detector only checks that it is there.
 */
package text.layout;

public class TextDirectionOwner {
}
