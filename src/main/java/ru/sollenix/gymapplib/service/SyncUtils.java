package ru.sollenix.gymapplib.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.SettingName;
import ru.sollenix.gymapplib.db.entity.Training;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.db.entity.TrainingToExercise;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;

/**
 * Exchanges with the sync portal, a sign-in and sync service reached over HTTP with JSON at the
 * address of the "sync_portal_url" setting (default: R.string.sync_portal_url, on this machine).
 * Each exchange runs on a worker thread; the listener gets, on the main thread, a map with
 * "result" (a Result) and, on failure, "exception" (a PortalExchangeException for an error answer
 * of the portal, otherwise the I/O or format error).
 */
public class SyncUtils {

    public enum Result {
        AUTH_SUCCESS,
        AUTH_FAIL,
        DEVICEID_SUCCESS,
        SYNC_FAIL
    }

    /** Version of the exchange this app speaks; the portal answers API_VERSION_ERROR to others. */
    static final int API_VERSION = 1;
    /** Key of the portal address in the default preferences. */
    static final String PORTAL_URL_KEY = "sync_portal_url";

    private static final int TIMEOUT_MS = 10000;

    /**
     * Signs the device in: the portal opens a user for it and issues a user token and a device id,
     * both stored in the config. Reports AUTH_SUCCESS or AUTH_FAIL.
     */
    public static void auth(Context context, MapPositiveClickListener listener) {
        exchange(context, "auth", false, Result.AUTH_SUCCESS, Result.AUTH_FAIL, listener);
    }

    /**
     * Sends every stored training with the user token; the portal answers with the device id.
     * Reports DEVICEID_SUCCESS or SYNC_FAIL (USER_NOT_FOUND for a token it does not know).
     */
    public static void sync(Context context, MapPositiveClickListener listener) {
        exchange(context, "sync", true, Result.DEVICEID_SUCCESS, Result.SYNC_FAIL, listener);
    }

    /**
     * Registers the device only, without user data, and stores the device id it gets. Reports
     * DEVICEID_SUCCESS or SYNC_FAIL.
     */
    public static void syncSystemOnly(Context context, MapPositiveClickListener listener) {
        exchange(context, "device", false, Result.DEVICEID_SUCCESS, Result.SYNC_FAIL, listener);
    }

    private static void exchange(Context context, final String method, final boolean withUserData,
                                 final Result success, final Result fail, final MapPositiveClickListener listener) {
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, Object> map = new HashMap<>();
                try {
                    DBHelper db = DBHelper.getInstance(appContext);
                    JSONObject request = new JSONObject();
                    request.put("api_version", API_VERSION);
                    request.put("device_id", db.CFG.get(SettingName.DEVICE_ID));
                    if (withUserData) {
                        request.put("user_token", db.CFG.get(SettingName.USER_TOKEN));
                        request.put("trainings", trainings(db));
                    }
                    JSONObject answer = post(portalUrl(appContext) + method, request);
                    if (answer.has("user_token")) {
                        db.CFG.put(SettingName.USER_TOKEN, answer.getString("user_token"));
                    }
                    db.CFG.put(SettingName.DEVICE_ID, answer.getString("device_id"));
                    map.put("result", success);
                } catch (Exception e) {
                    map.put("result", fail);
                    map.put("exception", e);
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.positiveClick(map);
                    }
                });
            }
        }, "portal-" + method).start();
    }

    private static String portalUrl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PORTAL_URL_KEY, context.getString(R.string.sync_portal_url));
    }

    private static JSONArray trainings(DBHelper db) throws JSONException {
        JSONArray result = new JSONArray();
        for (Training training : db.READ.getTrainingStampInIntervalWithTrainingSet(0L, Long.MAX_VALUE)) {
            JSONArray exercises = new JSONArray();
            for (TrainingToExercise tte : training.getTrainingToExerciseList()) {
                JSONArray sets = new JSONArray();
                for (TrainingExSet set : tte.getTrainingSets()) {
                    sets.put(new JSONObject().put("time", set.getTime())
                            .put("value1", set.getValue1()).put("value2", set.getValue2()));
                }
                exercises.put(new JSONObject().put("exercise_id", tte.getExerciseId())
                        .put("comment", tte.getComment()).put("sets", sets));
            }
            result.put(new JSONObject().put("id", training.getId()).put("day_id", training.getDayId())
                    .put("create_time", training.getCreateTime()).put("day_name", training.getDayName())
                    .put("exercises", exercises));
        }
        return result;
    }

    /**
     * Posts the request and returns the answer of status "OK"; an "ERROR" answer becomes a
     * PortalExchangeException with its code.
     */
    private static JSONObject post(String url, JSONObject request) throws IOException, JSONException, PortalExchangeException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(request.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Portal answered HTTP " + connection.getResponseCode());
            }
            JSONObject answer = new JSONObject(read(connection.getInputStream()));
            if ("ERROR".equals(answer.optString("status"))) {
                String code = answer.optString("code");
                for (PortalExchangeException.Code known : PortalExchangeException.Code.values()) {
                    if (known.name().equals(code)) {
                        throw new PortalExchangeException(known);
                    }
                }
                throw new IOException("Portal error " + code);
            }
            return answer;
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
