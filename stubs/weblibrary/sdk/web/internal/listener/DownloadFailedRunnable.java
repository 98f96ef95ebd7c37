// Stand-in for the 53KF customer-service SDK (not served): only the members this app calls.
package sdk.web.internal.listener;

import android.view.View;
import android.widget.Button;

import com.example.weblibrary.Activity.KFFileDownloadActivity;

public class DownloadFailedRunnable implements Runnable {
    private final KFFileDownloadActivity activity;

    public DownloadFailedRunnable(KFFileDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        KFFileDownloadActivity.getProgressBar(activity).setVisibility(View.GONE);
        KFFileDownloadActivity.getStateView(activity).setText("下载失败");
        Button btn = KFFileDownloadActivity.getButton(activity);
        btn.setText("下载");
        btn.setEnabled(true);
    }
}
