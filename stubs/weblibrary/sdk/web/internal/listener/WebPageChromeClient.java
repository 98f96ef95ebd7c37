// Stand-in for the 53KF customer-service SDK (not served): only the members this app calls.
package sdk.web.internal.listener;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.weblibrary.Activity.KFWebViewActivity;

public class WebPageChromeClient extends WebChromeClient {
    private final KFWebViewActivity activity;

    public WebPageChromeClient(KFWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        TextView titleText = KFWebViewActivity.getTitleText(activity);
        if (titleText != null) titleText.setText(title);
    }
}
