/*
 * Registers the device for push messages and turns incoming messages into notifications. onStartup
 * stamps the activation time, then starts a background registration unless a registration id is
 * already stored or the last failure was under an hour ago. Registration gets a GCM id, POSTs it
 * with the client data to the configured server, and only then stores it. onMessage drops messages
 * with no id or with an id already in the repository's history, records the id, shows a
 * notification that opens the game, and stamps the display time.
 */
package com.dalrodex.gcm.services.impl;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.GsonBuilder;
import com.dalrodex.gcm.services.IClientDataProvider;
import com.dalrodex.gcm.services.IPushManager;
import com.dalrodex.gcm.services.IPushMsgRepository;
import com.dalrodex.playscapeapp.DalrodexConfig;
import com.dalrodex.utils.L;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class PushManager implements IPushManager {

	/* no new registration attempt within this time after a failed one */
	private static final long REGISTER_RETRY_INTERVAL_MS = 60 * 60 * 1000L;

	private static final String SHARED_PREFERENCE_NAME = "GCMRegistration";
	private static final String PROPERTY_REGISTRATION_ID = "registration_id";

	/* the extras of an incoming message */
	public static final String EXTRA_MSG_ID = "msg_id";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_MESSAGE = "message";

	private static final String NOTIFICATION_CHANNEL_ID = "dalrodex_push";
	private static final String NOTIFICATION_CHANNEL_NAME = "Messages";

	private Context mContext;
	private IPushMsgRepository mRepository;
	private IClientDataProvider mClientDataProvider;
	private SharedPreferences mPreferences;

	public PushManager(Context context, IPushMsgRepository repository, IClientDataProvider clientDataProvider) {
		this.mContext = context;
		this.mRepository = repository;
		this.mClientDataProvider = clientDataProvider;
		this.mPreferences = mContext.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	@Override
	public void onStartup() {
		// Stamped on every startup, including those that return early below.
		mRepository.setActivationTime(System.currentTimeMillis());

		// The id is stored only after the server accepted it, so its presence means the whole
		// registration succeeded.
		if (mPreferences.getString(PROPERTY_REGISTRATION_ID, null) != null) {
			L.d("already registered for push messages");
			return;
		}
		// For example, a failure at time T and a startup at T plus 30 minutes gives 1,800,000 ms,
		// under the 3,600,000 ms interval, so no attempt is made until the hour has passed.
		if (System.currentTimeMillis() - mRepository.getLastRegisterGCMErrorTime() < REGISTER_RETRY_INTERVAL_MS) {
			L.d("GCM registration failed a short while ago - not trying again yet");
			return;
		}

		// GCM registration and the server call block, so they run off the main thread
		new Thread(new Runnable() {
			@Override
			public void run() {
				register();
			}
		}, "PushRegistration").start();
	}

	private void register() {
		try {
			String registrationId = GoogleCloudMessaging.getInstance(mContext).register(DalrodexConfig.getInstance().getGcmSenderId());
			L.d("registered with GCM: %s", registrationId);
			sendRegistration(registrationId);
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putString(PROPERTY_REGISTRATION_ID, registrationId);
			// Reached only if sendRegistration returned, so a server failure leaves no id stored
			// and the next startup tries again.
			editor.commit();
		} catch (IOException e) {
			L.e(e, "push registration failed");
			// Catches only IOException, which covers both GCM failures and server rejections; the
			// stored time starts the retry interval.
			mRepository.setLastRegisterGCMErrorTime(System.currentTimeMillis());
		}
	}

	/* POSTs the registration id with the client data, as JSON, to the push registration server */
	private void sendRegistration(String registrationId) throws IOException {
		Map<String, String> registration = new LinkedHashMap<String, String>();
		// LinkedHashMap keeps the keys in this order in the JSON.
		registration.put("registration_id", registrationId);
		registration.put("android_id", mClientDataProvider.getAndroidID());
		registration.put("advertising_id", mClientDataProvider.getAdvertisingID());
		registration.put("imsi", mClientDataProvider.getIMSI());
		registration.put("device_udid", mClientDataProvider.getDeviceUDID());
		// serializeNulls keeps a missing value as a JSON null instead of dropping its key.
		byte[] body = new GsonBuilder().serializeNulls().create().toJson(registration).getBytes(StandardCharsets.UTF_8);

		HttpURLConnection connection = (HttpURLConnection) new URL(DalrodexConfig.getInstance().getPushRegistrationUrl()).openConnection();
		try {
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			// The body length is known, so the body is streamed with a Content-Length rather than
			// buffered.
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			int responseCode = connection.getResponseCode();
			// Integer division accepts any 2xx: 200 or 201 gives 2, while 404 gives 4 and throws.
			if (responseCode / 100 != 2) {
				throw new IOException("push registration server answered " + responseCode);
			}
		} finally {
			connection.disconnect();
		}
	}

	@Override
	public void onMessage(Bundle extras) {
		String msgId = extras.getString(EXTRA_MSG_ID);
		if (msgId == null) {
			L.w("push message without %s - dropped", EXTRA_MSG_ID);
			return;
		}

		IPushMsgRepository.IHistoryModifier history = null;
		try {
			history = mRepository.open();
			if (history.hasId(msgId)) {
				L.d("push message %s was already shown - dropped", msgId);
				return;
			}
			// Stored before showing, so a later copy of the same id is dropped even if this
			// showing fails.
			history.storeId(msgId);
		} catch (IOException e) {
			L.e(e, "could not keep push message %s in the history - dropped", msgId);
			return;
		} finally {
			if (history != null) {
				// Runs on every path, including the early return, since the repository needs
				// release after each open.
				history.release();
			}
		}

		showNotification(msgId, extras.getString(EXTRA_TITLE), extras.getString(EXTRA_MESSAGE));
		mRepository.setLastDisplayedMsgDate(System.currentTimeMillis());
	}

	private void showNotification(String msgId, String title, String message) {
		NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Channels exist from Android O on, and creating one that already exists does nothing,
			// so this can run for each message.
			notificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID,
					NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(mContext, NOTIFICATION_CHANNEL_ID);
		} else {
			builder = new Notification.Builder(mContext);
		}
		builder.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(title)
				.setContentText(message)
				.setAutoCancel(true);

		// a tap opens the game
		Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
		if (launchIntent != null) {
			builder.setContentIntent(PendingIntent.getActivity(mContext, 0, launchIntent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}

		// The hash of the message id is the notification id, so a notification whose id has the
		// same hash replaces the earlier one.
		notificationManager.notify(msgId.hashCode(), builder.build());
		L.d("push message %s shown", msgId);
	}
}
