/*
 * Copies the bytes at a URL into a file on whichever thread runs it, then passes that path to the
 * listener. A failure is only logged, and the listener is not called.
 */
package account.sdk.internal.core.common.tools;

import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/** Downloads an image URL to a file, then tells the listener the path. */
public class ImageDownloadTask implements Runnable {
    private final String url, path;
    private final DownloadListener listener;

    public ImageDownloadTask(String url, String path, DownloadListener listener) {
        this.url = url;
        this.path = path;
        this.listener = listener;
    }

    @Override
    public void run() {
        // The stream is closed whether the copy succeeds or fails.
        try (InputStream in = new URL(url).openStream()) {
            // An existing file at that path is overwritten.
            Files.copy(in, Paths.get(path), StandardCopyOption.REPLACE_EXISTING);
            listener.onComplete(path);
        } catch (Exception e) {
            Log.d("com.palm.id.log", "download " + url + ": " + e);
        }
    }
}
