// Stand-in for the 53KF customer-service SDK (not served): only the members this app calls.
package sdk.web.internal.util;

import android.util.Log;

public class LogUtil {
    public static void print(String msg) {
        Log.d("53KF", msg);
    }
}
