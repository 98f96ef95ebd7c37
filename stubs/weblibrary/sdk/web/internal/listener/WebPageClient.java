// Stand-in for the 53KF customer-service SDK (not served): only the members this app calls.
package sdk.web.internal.listener;

import android.content.Intent;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.weblibrary.Activity.KFFileDownloadActivity;
import com.example.weblibrary.Activity.KFWebViewActivity;

public class WebPageClient extends WebViewClient {
    public WebPageClient(final KFWebViewActivity activity) {
        // Links the WebView cannot show are files: they open in the download screen.
        KFWebViewActivity.getWebView(activity).setDownloadListener((url, userAgent, disposition, mimeType, length) ->
                activity.startActivity(new Intent(activity, KFFileDownloadActivity.class)
                        .putExtra("file_url", url)
                        .putExtra("file_name", URLUtil.guessFileName(url, disposition, mimeType))
                        .putExtra("file_size", length)));
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
