package norrolio.common.logger;

import android.app.IntentService;
import android.content.Intent;

/**
 * Started by AndroidRemoteLogger (com.norrolio.gameconsole.logger.START_LOGGER_SERVICE): uploads
 * the shippable log off the main thread.
 */
public class LoggerService extends IntentService {

	public LoggerService() {
		super("LoggerService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AndroidRemoteLogger.getInstance().uploadShippableLog();
	}
}
