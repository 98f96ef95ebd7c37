// Stand-in for the 53KF customer-service SDK (not served): only the members this app calls.
package sdk.web.internal.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import sdk.web.internal.download.DownloadCallbacks;

public class FileDownloader {
    private static final FileDownloader INSTANCE = new FileDownloader();
    private final OkHttpClient client = new OkHttpClient();
    public final Map<String, Call> downloadTasks = new ConcurrentHashMap<>();

    public static FileDownloader getInstance() {
        return INSTANCE;
    }

    public void download(final String url, final String path, final DownloadCallbacks.OnDownloadListener listener) {
        Call call = client.newCall(new Request.Builder().url(url).build());
        downloadTasks.put(url, call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.print("download failed: " + e);
                downloadTasks.remove(url);
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                File file = new File(path);
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) throw new IOException("HTTP " + response.code());
                    file.getParentFile().mkdirs();
                    long total = body.contentLength(), done = 0;
                    int last = -1;
                    byte[] buf = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        for (int n; (n = in.read(buf)) != -1; ) {
                            out.write(buf, 0, n);
                            done += n;
                            int progress = total > 0 ? (int) (done * 100 / total) : 0;
                            if (progress != last) listener.onDownloadProgress(last = progress, done);
                        }
                    }
                    downloadTasks.remove(url);
                    listener.onDownloadSuccess(path);
                } catch (IOException e) {
                    file.delete();
                    onFailure(call, e);
                }
            }
        });
    }
}
