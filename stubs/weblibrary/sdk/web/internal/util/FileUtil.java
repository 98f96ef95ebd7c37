// Stand-in for the 53KF customer-service SDK (not served): only the members this app calls.
package sdk.web.internal.util;

import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FileUtil {
    private static final Map<String, String> TYPES = new HashMap<>();

    static {
        String[] pairs = {"txt", "text/plain", "doc", "application/msword",
                "docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "xls", "application/vnd.ms-excel", "xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                "ppt", "application/vnd.ms-powerpoint", "pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                "pdf", "application/pdf", "zip", "application/zip", "amr", "audio/amr", "mp3", "audio/mpeg", "wav", "audio/x-wav",
                "mp4", "video/mp4", "avi", "video/x-msvideo", "rmvb", "application/vnd.rn-realmedia-vbr", "asf", "video/x-ms-asf",
                "wmv", "video/x-ms-wmv"};
        for (int i = 0; i < pairs.length; i += 2) TYPES.put(pairs[i], pairs[i + 1]);
    }

    public static String getMimeType(String suffix) {
        String s = suffix.toLowerCase(Locale.ROOT);
        String type = TYPES.get(s);
        if (type == null) type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(s);
        return type == null ? "*/*" : type;
    }

    public static String getSuffix(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
