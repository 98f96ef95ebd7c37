// Stand-in for the 53KF customer-service SDK (not served): only the members this app calls.
package sdk.web.internal.config;

import android.graphics.Color;

import com.example.weblibrary.Bean.TitleTheme;

public class SdkConfig {
    public static TitleTheme theme = TitleTheme.white;
    public static int backgroundColor = Color.WHITE;
    public static String fileProviderAuthority;
}
