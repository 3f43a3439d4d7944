package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

/**
 * Stand-in for the JPush SDK (not served by Maven Central; its pushes need JPush's servers).
 * The intent actions and extras the app's receiver reads, and setting the alias: the alias is kept
 * on the device and the callback is told it was set (code 0). A push is handed to the app as the
 * SDK hands it: a broadcast of its action, with its extras, to the app's own receiver.
 */
public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

	private static final String PREFS = "jpush_standin";

	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags, final TagAliasCallback callback) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("alias", alias).apply();
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(0, alias, tags);
				}
			});
		}
	}

	/** The alias last set on this device (for the app's own checks and tests) */
	public static String getAlias(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("alias", null);
	}

	/** A custom message (the app decodes its body itself) has arrived. */
	public static void deliverMessage(Context context, String message) {
		Bundle extras = new Bundle();
		extras.putString(EXTRA_MESSAGE, message);
		send(context, ACTION_MESSAGE_RECEIVED, extras);
	}

	/** A notification push has been shown (opened false) or the user has opened it (opened true). */
	public static void deliverNotification(Context context, int notificationId, String alert, boolean opened) {
		Bundle extras = new Bundle();
		extras.putInt(EXTRA_NOTIFICATION_ID, notificationId);
		extras.putString(EXTRA_ALERT, alert);
		send(context, opened ? ACTION_NOTIFICATION_OPENED : ACTION_NOTIFICATION_RECEIVED, extras);
	}

	private static void send(Context context, String action, Bundle extras) {
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		intent.putExtras(extras);
		context.sendBroadcast(intent);
	}
}
