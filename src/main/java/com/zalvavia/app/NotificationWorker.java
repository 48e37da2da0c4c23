/*
 * Polls a server in the background for pending notifications and posts each one not seen before.
 * doWork runs checkNotifications, which skips the request if the app was in the foreground within
 * the last minute, sends a GET carrying the WebView cookies and a timestamp cursor, then walks the
 * returned array. Seen ids, the cursor and an initialization flag persist in shared preferences,
 * so the first successful run only records existing notifications without showing them.
 */
package com.zalvavia.app;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class NotificationWorker extends Worker {

    /**
     * Besides the keys below, this file holds last_foreground_at, read as a millisecond timestamp.
     */
    static final String PREFS                 = "requesto_prefs";
    private static final String KEY_AFTER     = "notif_after";
    private static final String KEY_SHOWN     = "shown_notif_ids";
    private static final String KEY_INIT      = "notif_initialized";
    static final String APP_URL               = "https://app-server.example/?app=1";
    private static final String APP_HOST      = "app-server.example";

    public NotificationWorker(@NonNull Context context,
                              @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Any exception, such as a non-200 status or bad JSON, becomes retry so WorkManager
        // reschedules; 401 and 403 return normally and count as success.
        try {
            checkNotifications(getApplicationContext());
            return Result.success();
        } catch (Exception e) {
            return Result.retry();
        }
    }

    public static void checkNotifications(Context context) throws Exception {
        // N'exécute la requête que si l'app n'a pas été au premier plan depuis une minute
        SharedPreferences p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // A missing value defaults to 0, so the check passes; a last foreground 30000 ms ago
        // returns early.
        if (System.currentTimeMillis() - p.getLong("last_foreground_at", 0) < 60_000L) return;

        boolean initialized = p.getBoolean(KEY_INIT, false);
        long after = p.getLong(KEY_AFTER, 0);
        HttpURLConnection conn = null;
        try {
            String apiUrl = APP_URL.replace("/?app=1",
                    "/api/notifications/pending?after=" + after);
            conn = (HttpURLConnection) new URL(apiUrl).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(15_000);
            conn.setReadTimeout(15_000);
            // Flushing first writes pending WebView cookies to storage before they are read; a
            // flush failure is ignored.
            try { android.webkit.CookieManager.getInstance().flush(); } catch (Exception ignored) {}
            String cookie = android.webkit.CookieManager.getInstance().getCookie(APP_URL);
            if (cookie != null) conn.setRequestProperty("Cookie", cookie);

            int code = conn.getResponseCode();
            // Leaves stored state untouched, so initialization stays pending until a signed-in
            // run.
            if (code == 401 || code == 403) return; // pas connecté
            if (code != 200) throw new Exception("HTTP " + code);

            StringBuilder sb = new StringBuilder();
            try (java.io.Reader in = new java.io.InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) {
                char[] buf = new char[4096]; int n;
                while ((n = in.read(buf)) != -1) sb.append(buf, 0, n);
            }
            org.json.JSONObject json = new org.json.JSONObject(sb.toString());
            org.json.JSONArray arr = json.optJSONArray("notifications");
            if (arr == null) return;

            // Copies the set because the one returned by getStringSet must not be modified;
            // insertion order lets the trim below drop the oldest ids first.
            java.util.Set<String> shown = new java.util.LinkedHashSet<>(p.getStringSet(KEY_SHOWN, new java.util.HashSet<>()));
            long max = after;
            boolean changed = false;
            for (int i = 0; i < arr.length(); i++) {
                org.json.JSONObject o = arr.getJSONObject(i);
                String id = o.optString("id", null);
                long ts = o.optLong("createdAt", 0);
                // The cursor advances over every entry, including shown or id-less ones.
                if (ts > max) max = ts;
                if (id == null || shown.contains(id)) continue;
                shown.add(id); changed = true;
                // Au 1er passage (initialisation) : on ne notifie pas, on enregistre
                if (initialized) MainActivity.showNotificationStatic(context, "Requesto", o.optString("text", ""));
            }
            // borne du set pour éviter une croissance infinie
            while (shown.size() > 200) shown.remove(shown.iterator().next());
            // On the first run this saves even for an empty list, setting the flag so later runs
            // notify.
            if (changed || max > after || !initialized) {
                p.edit().putStringSet(KEY_SHOWN, shown)
                        .putLong(KEY_AFTER, max)
                        .putBoolean(KEY_INIT, true).apply();
            }
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
