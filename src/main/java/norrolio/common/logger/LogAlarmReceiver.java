package norrolio.common.logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalrodex.utils.L;

/**
 * Receives the deferred and the repeating dump alarms that AndroidRemoteLogger sets, and dumps
 * (a shippable log still waiting goes out first).
 */
public class LogAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		L.d("Log alarm %s", intent.getAction());
		AndroidRemoteLogger.getInstance().dumpNow();
	}
}
