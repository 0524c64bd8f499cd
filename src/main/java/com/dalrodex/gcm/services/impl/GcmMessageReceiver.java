package com.dalrodex.gcm.services.impl;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalrodex.gcm.services.IPushManager;
import com.dalrodex.gcm.services.ServiceProvider;

/* Receives the GCM messages (com.google.android.c2dm.intent.RECEIVE) and hands them to the push manager */
public class GcmMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// a message may start the process before the game's start-up ran
		ServiceProvider.init((Application) context.getApplicationContext());
		ServiceProvider.getInstance(IPushManager.class).onMessage(intent.getExtras());
	}
}
