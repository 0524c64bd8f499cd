package norrolio.common.logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norrolio.logger.RemoteLogger;

/**
 * Receives the install referrer (com.android.vending.INSTALL_REFERRER) and hands it to the
 * remote logger.
 */
public class ReferrerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		if (referrer != null) {
			RemoteLogger.setReferrer(context, referrer);
		}
	}
}
