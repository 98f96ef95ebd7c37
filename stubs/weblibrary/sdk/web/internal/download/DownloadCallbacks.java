// Stand-in for the 53KF customer-service SDK (not served): only the members this app calls.
package sdk.web.internal.download;

public interface DownloadCallbacks {
    interface OnDownloadListener {
        void onDownloadProgress(int progress, long currentSize);

        void onDownloadSuccess(String filePath);

        void onDownloadFailed();
    }
}
