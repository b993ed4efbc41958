/*
 * A callback that receives the path of a finished download.
 */
package account.sdk.internal.core.common.tools;

public interface DownloadListener {
    void onComplete(String path);
}
