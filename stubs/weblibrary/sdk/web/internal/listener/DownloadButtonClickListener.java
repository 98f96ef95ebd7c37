// Stand-in for the 53KF customer-service SDK (not served): only the members this app calls.
package sdk.web.internal.listener;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.Button;

import androidx.core.app.ActivityCompat;

import com.example.weblibrary.Activity.KFFileDownloadActivity;

import sdk.web.internal.util.FileDownloader;

public class DownloadButtonClickListener implements View.OnClickListener {
    private final KFFileDownloadActivity activity;

    public DownloadButtonClickListener(KFFileDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Button btn = KFFileDownloadActivity.getButton(activity);
        if ("打开".contentEquals(btn.getText())) {
            KFFileDownloadActivity.openFileFor(activity);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 257);
        } else {
            btn.setEnabled(false);
            FileDownloader.getInstance().download(KFFileDownloadActivity.getFileUrl(activity),
                    KFFileDownloadActivity.getFilePath(activity), activity);
            KFFileDownloadActivity.getProgressBar(activity).setVisibility(View.VISIBLE);
            KFFileDownloadActivity.getStateView(activity).setText("正在下载");
            btn.setText("正在下载");
        }
    }
}
