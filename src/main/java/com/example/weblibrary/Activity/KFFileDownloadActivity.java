/*
 * Shows one received file from the intent extras (name, URL and declared byte size), decides from
 * the cached copy whether to offer opening or downloading, and runs the download through the
 * FileDownloader singleton. onCreate builds a path under the app cache, closes the screen if the
 * name resolves outside that folder, and compares the cached file's length with the declared size
 * to set the button and state labels. Once the permission result for request code 257 grants
 * everything, the download starts with this activity as its listener. Its callbacks post progress,
 * success and failure runnables to the UI thread. Opening uses an ACTION_VIEW intent whose MIME
 * type is derived from the file suffix.
 */
package com.example.weblibrary.Activity;

import sdk.web.internal.config.SdkConfig;
import sdk.web.internal.download.DownloadCallbacks;
import sdk.web.internal.listener.DownloadButtonClickListener;
import sdk.web.internal.listener.DownloadFailedRunnable;
import sdk.web.internal.listener.DownloadProgressRunnable;
import sdk.web.internal.listener.DownloadSuccessRunnable;
import sdk.web.internal.util.FileDownloader;
import sdk.web.internal.util.FileUtil;
import sdk.web.internal.util.LogUtil;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.example.weblibrary.Bean.TitleTheme;
import com.example.weblibrary.R;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;

/**
 *  功能：文件下载界面
 */
public class KFFileDownloadActivity extends AppCompatActivity implements DownloadCallbacks.OnDownloadListener
{
    // "打开"或"下载"按钮
    public Button btn;
    // 文件类型图标
    public ImageView iconView;
    // 文件名
    public TextView fileNameView;
    // 文件大小
    public TextView fileSizeView;
    // 文件当前状态：未下载、已下载、下载中
    public TextView stateView;
    // 下载进度条
    public ProgressBar progressBar;

    // 文件的远程下载链接
    public String fileUrl = "";
    // 文件名：xxx.xxx
    public String fileName = "";
    // 文件存储位置：本地缓存的指定目录下
    public String filePath = "";

    /**
     * These static accessors return the activity's current views and fields, so they are only
     * meaningful after onCreate has run, and filePath may since have been replaced by
     * onDownloadSuccess.
     */
    public static Button getButton(KFFileDownloadActivity activity)
    {
        return activity.btn;
    }

    public static void openFileFor(KFFileDownloadActivity activity)
    {
        activity.openDownloadedFile();
    }

    public static String getFileUrl(KFFileDownloadActivity activity)
    {
        return activity.fileUrl;
    }

    public static String getFilePath(KFFileDownloadActivity activity)
    {
        return activity.filePath;
    }

    public static ProgressBar getProgressBar(KFFileDownloadActivity activity)
    {
        return activity.progressBar;
    }

    public static TextView getStateView(KFFileDownloadActivity activity)
    {
        return activity.stateView;
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);

        // Any theme other than white selects the black layout; both layouts must provide every
        // view id looked up below, since each result is cast and used without a null check.
        if (SdkConfig.theme != TitleTheme.white)
        {
            setContentView(R.layout.activity_kf_file_download_black);
        }
        else
        {
            setContentView(R.layout.activity_kf_file_download_white);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(SdkConfig.backgroundColor);

        // setupToolbar installs the toolbar as the action bar, so the home arrow it enables
        // reaches onOptionsItemSelected as android.R.id.home.
        setupToolbar(toolbar, true);

        TextView toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setText("文件");

        iconView = (ImageView) findViewById(R.id.iv_icon);
        fileNameView = (TextView) findViewById(R.id.tv_file_name);
        stateView = (TextView) findViewById(R.id.tv_state);
        fileSizeView = (TextView) findViewById(R.id.tv_file_size);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        btn = (Button) findViewById(R.id.btn);

        // 获取传进来的文件名、文件URL、文件大小
        Intent intent = getIntent();
        // Both extras come from the launching intent; fileName is lowercased just below, so it has
        // to be present.
        fileUrl = intent.getStringExtra("file_url");
        fileName = intent.getStringExtra("file_name");

        // 设置文件类型图标
        String name = fileName.toLowerCase();
        // Extensions are matched on the lowercased name in order and the first match wins;
        // anything unmatched keeps the unknown-file icon, e.g. Report.DOCX becomes report.docx and
        // gets the doc icon.
        int icon_resId = R.mipmap.fileunknown;

        if (name.endsWith(".txt"))
            icon_resId = R.mipmap.type_txt;
        else if (name.endsWith(".doc") || name.endsWith(".docx"))
            icon_resId = R.mipmap.type_doc;
        else if (name.endsWith(".xls") || name.endsWith(".xlsx"))
            icon_resId =  R.mipmap.type_xls;
        else if (name.endsWith(".ppt") || name.endsWith(".pptx"))
            icon_resId =  R.mipmap.type_ppt;
        else if (name.endsWith(".pdf") || name.endsWith(".pdfx"))
            icon_resId =  R.mipmap.type_pdf;
        else if (name.endsWith(".zip") || name.endsWith(".zipx"))
            icon_resId =  R.mipmap.compressed;
        else if (name.endsWith(".amr") || name.endsWith(".mp3") || name.endsWith(".wav"))
            icon_resId =  R.mipmap.type_voice;
        else if (name.endsWith(".mp4") || name.endsWith(".avi") || name.endsWith(".rmvb") || name.endsWith(".ASF") || name.endsWith(".wmv"))
            icon_resId =  R.mipmap.type_video;

        iconView.setImageResource(icon_resId);

        // 设置文件名
        fileNameView.setText(fileName);

        // 设置文件大小
        long fileSize = intent.getLongExtra("file_size", 0);

        String size = "";

        // 转成千字节
        double kbsize = fileSize / 1024d;
        // Sizes under 1024 bytes print the raw count as a double, e.g. 500 becomes 500.0B; each
        // larger unit is tried only when the previous quotient reaches 1.
        if(kbsize < 1)
        {
            size = (double) fileSize + "B";
        }
        else
        {
            // 转成兆字节
            double mbsize = kbsize / 1024d;
            if(mbsize < 1)
            {
                // Going through Double.toString makes the BigDecimal hold the printed decimal
                // before rounding half up to two places, e.g. 1536 bytes gives kbsize 1.5 and the
                // text 1.50K.
                BigDecimal bigDecimal = new BigDecimal(Double.toString(kbsize));
                size = bigDecimal.setScale(2,  BigDecimal.ROUND_HALF_UP).toPlainString() + "K";
            }
            else
            {
                // 转成千兆字节
                double gbsize = mbsize / 1024d;
                if(gbsize < 1)
                {
                    BigDecimal bigDecimal = new BigDecimal(Double.toString(mbsize));
                    size = bigDecimal.setScale(2,  BigDecimal.ROUND_HALF_UP).toPlainString() + "M";
                }
                else
                {
                    // 转成太字节
                    double tbsize = gbsize / 1024d;
                    if(tbsize < 1)
                    {
                        BigDecimal bigDecimal = new BigDecimal(Double.toString(gbsize));
                        size = bigDecimal.setScale(2,  BigDecimal.ROUND_HALF_UP).toPlainString() + "G";
                    }
                    else
                    {
                        // At one terabyte or more the quotient is rounded the same way with a T
                        // suffix, and no larger unit is tried.
                        BigDecimal bigDecimal = new BigDecimal(tbsize);
                        size = bigDecimal.setScale(2,  BigDecimal.ROUND_HALF_UP).toPlainString() + "T";
                    }
                }
            }
        }
        fileSizeView.setText(size);

        String cachePath;

        // The external cache is used only when storage is mounted and the directory is available;
        // otherwise the internal cache directory holds downloads.
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            File externalCacheDir = getApplicationContext().getExternalCacheDir();

            cachePath = externalCacheDir == null ? getApplicationContext().getCacheDir().getPath() : externalCacheDir.getPath();
        }
        else
        {
            cachePath = getApplicationContext().getCacheDir().getPath();
        }

        // Received files go into a fixed subfolder of the chosen cache, and the local name is
        // exactly the file name from the intent.
        String folder = cachePath + File.separator + "/53KF_SDK" + File.separator + "/FileReceive";

        filePath = folder + File.separator + fileName;

        // A name with path parts such as ../ could resolve outside the folder; in that case the
        // screen closes before any file is read or downloaded.
        if (!isInsideFolder(folder, filePath))
        {
            finish();
            return;
        }

        LogUtil.print("filePath: " + filePath);

        File file = new File(filePath);

        if(file.exists())
        {
            long len = file.length();

            LogUtil.print("文件存在: " + filePath);

            // An exact length match means the copy is complete. A shorter file counts as in
            // progress only while FileDownloader still holds a task keyed by this URL, and is
            // otherwise offered for download again. A longer file is treated as not downloaded.
            if(fileSize == len)
            {
                btn.setText("打开");
                stateView.setText("已下载");
            }
            else if(fileSize > len)
            {
                if(FileDownloader.getInstance().downloadTasks.containsKey(fileUrl))
                {
                    // The button stays disabled while the running task finishes, so the same URL
                    // cannot be started again from this screen.
                    btn.setEnabled(false);

                    btn.setText("打开");
                    stateView.setText("下载中");
                }
                else
                {
                    btn.setText("下载");
                    stateView.setText("未下载");
                }
            }
            else
            {
                btn.setText("下载");
                stateView.setText("未下载");
            }
        }
        else
        {
            LogUtil.print("文件不存在: " + filePath);

            btn.setText("下载");
            stateView.setText("未下载");
        }

        btn.setOnClickListener(new DownloadButtonClickListener(this));
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Canonicalizes both paths, which resolves .. segments and links, then requires the target to
     * start with the base plus a separator. This rejects the folder itself and siblings such as
     * FileReceive2; an IOException during canonicalization also counts as outside.
     */
    private static boolean isInsideFolder(String folder, String path)
    {
        try
        {
            String base = new File(folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        }
        catch (IOException e)
        {
            return false;
        }
    }

    public void setupToolbar(Toolbar toolbar, boolean left)
    {
        toolbar.setTitle("");
        // 对toolbar进行使用
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar installed just above, so it is non-null here.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(left);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The toolbar's up arrow just closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 权限结果返回
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 257 is handled; the download starts when no entry is denied, which
        // also holds for an empty result array.
        if (requestCode == 257)
        {
            boolean allGranted = true;

            for (int grantResult : grantResults)
            {
                if (grantResult != PackageManager.PERMISSION_GRANTED)
                {
                    allGranted = false;

                    break;
                }
            }

            if(allGranted)
            {
                // The button is disabled before the download starts so repeated taps cannot queue
                // the same URL again; progress, success and failure come back through this
                // activity's OnDownloadListener methods.
                btn.setEnabled(false);

                FileDownloader.getInstance().download(fileUrl, filePath, this);

                progressBar.setVisibility(View.VISIBLE);

                stateView.setText("正在下载");
                btn.setText("正在下载");
            }
            else
            {
                Toast.makeText(this, "请去\"设置\"中开启本应用的媒体文件读写权限", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 打开已下载的文件
     */
    public final void openDownloadedFile()
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The MIME type comes from the suffix of filePath, which onDownloadSuccess may have
        // replaced with the path the downloader reports.
        String type = FileUtil.getMimeType(FileUtil.getSuffix(filePath));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            //FileProvider获取Uri换成File类
            Uri uri = FileProvider.getUriForFile(KFFileDownloadActivity.this, SdkConfig.fileProviderAuthority, new File(filePath));

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, type);
        }
        else
        {
            //Uri.fromFile(File file), 获取文件对应的Uri
            intent.setDataAndType(Uri.fromFile(new File(filePath)), type);
        }
        startActivity(intent);
    }

    @Override
    public void onDownloadProgress(int progress, long currentSize)
    {
        // Each callback only posts a runnable through runOnUiThread, which runs it at once on the
        // main thread or queues it when called from another thread; currentSize is not passed on.
        runOnUiThread(new DownloadProgressRunnable(this, progress));
    }

    @Override
    public void onDownloadSuccess(String FilePath)
    {
        // The reported path is stored before the success runnable is posted, so a later open uses
        // the downloader's path.
        this.filePath = FilePath;

        runOnUiThread(new DownloadSuccessRunnable(this));
    }

    @Override
    public void onDownloadFailed()
    {
        runOnUiThread(new DownloadFailedRunnable(this));
    }
}
