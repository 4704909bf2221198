/*
 * Callback that reports progress as an int percent value.
 */
package unnamed;

public interface ProgressListener {
    void onProgress(int percent);
}
