// Stand-in for the 53KF customer-service SDK (not served): only the members this app calls.
package sdk.web.internal.listener;

import com.example.weblibrary.Activity.KFFileDownloadActivity;

public class DownloadProgressRunnable implements Runnable {
    private final KFFileDownloadActivity activity;
    private final int progress;

    public DownloadProgressRunnable(KFFileDownloadActivity activity, int progress) {
        this.activity = activity;
        this.progress = progress;
    }

    @Override
    public void run() {
        KFFileDownloadActivity.getProgressBar(activity).setProgress(progress);
    }
}
