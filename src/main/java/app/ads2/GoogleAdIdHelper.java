/*
 * Hands an advertising id to a caller's callback, picking how to read it from the current thread.
 * Off the main looper it reads the id right away and calls back on that same thread. On the main
 * thread it moves the blocking read into an AsyncTask and calls back from onPostExecute.
 */
package app.ads2;

import adid.AdIdProvider;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;

/**
 * Simple utility class to help fetch the Google AdId.
 * <p/>
 * <p/>Use it like this:
 * <pre>
 * GoogleAdIdHelper.fetchAdId(context, new GoogleAdIdHelper.AdIdCallback() {
 * &#064;Override public void onAdIdReceived(String adId) {
 * Log.i(TAG, "got ad id: " + adId);
 * }
 * });
 * </pre>
 * <p/>
 */
public abstract class GoogleAdIdHelper {

	/**
	 * Which thread this runs on depends on which thread called fetchAdId.
	 */
	public interface AdIdCallback {
		void onAdIdReceived(String adId);
	}

	/**
	 * Fetch the Google AdId.
	 *
	 * @param context  Application or Activity context
	 * @param callback Callback function that receives the adId
	 */
	public static void fetchAdId(final Context context, final AdIdCallback callback) {
		// Off the main thread the ad id is read synchronously; on it, an AsyncTask reads it
		if (Looper.myLooper() != Looper.getMainLooper()) {
			Log.i("PlayServicesHelper", "Reading GoogleAdId in background thread");
			// Blocks the calling thread until the provider returns.
			callback.onAdIdReceived(AdIdProvider.getInstance().getAdId(context));
		} else {
			new AsyncTask<Context, Void, String>() {
				@Override
				protected String doInBackground(Context... params) {
					// Runs on the AsyncTask's worker thread, so the read never blocks the main
					// thread.
					return readAdId(params);
				}

				@Override
				protected void onPostExecute(String result) {
					// onPostExecute runs on the main thread, so in this branch the callback always
					// runs there.
					deliverAdId(result);
				}

				/**
				 * Reads the ad id in the background, using the first given context
				 */
				protected String readAdId(Context... params) {
					// params[0] is the context passed to execute below.
					return AdIdProvider.getInstance().getAdId(params[0]);
				}

				/**
				 * Passes the ad id read in the background to the callback
				 */
				void deliverAdId(String adId) {
					callback.onAdIdReceived(adId);
				}
			}.execute(context);
		}
	}
}
