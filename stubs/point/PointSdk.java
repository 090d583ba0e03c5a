/*
 * Stand-in for the analytics ("point") SDK. init starts it for the app, keeps the app's install id
 * (getFid, a random id made once and kept in the app's SharedPreferences) and answers onInitSuccess
 * on the main looper. trackEvent keeps each event (events); an instance keeps the user properties
 * it is given (userCalls, each {"userAdd"|"userFirst"|"userInfo", json}).
 */
package point;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import pointinit.PointInitCallback;

public class PointSdk {

    /** Every tracked event so far, each as {name, value}. */
    public static final List<String[]> events = new CopyOnWriteArrayList<>();

    private static volatile String fid;

    /** Every user-property call on this instance, each as {method, json}. */
    public final List<String[]> userCalls = new CopyOnWriteArrayList<>();

    private PointSdk() {
    }

    public static void setDebugMode(boolean on) {
    }

    public static void init(Context context, PointInitCallback callback) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("point_sdk", Context.MODE_PRIVATE);
        String id = prefs.getString("fid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("fid", id).commit();
        }
        fid = id;
        new Handler(Looper.getMainLooper()).post(callback::onInitSuccess);
    }

    public static PointSdk createInstance(String appKey) {
        return new PointSdk();
    }

    public static String getFid() {
        return fid;
    }

    public static void trackEvent(String event, String value) {
        events.add(new String[]{event, value});
    }

    public void userAdd(String json) {
        userCalls.add(new String[]{"userAdd", json});
    }

    public void userFirst(String json) {
        userCalls.add(new String[]{"userFirst", json});
    }

    public void userInfo(String json) {
        userCalls.add(new String[]{"userInfo", json});
    }
}
