package com.raltenex.android.blindbox.jpush

import org.json.JSONObject

object PushJsonParse {
    /**
     * The "id" inside the extras ("n_extras") of a JPush notification-open payload; 0 when the
     * payload or the id is missing or malformed.
     */
    fun parseIntentJson(json: String?): Long = try {
        JSONObject(json ?: "").optJSONObject("n_extras")?.optString("id")?.toLongOrNull() ?: 0L
    } catch (e: Exception) {
        0L
    }
}
