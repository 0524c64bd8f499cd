/* Stand-in for the Google Analytics logger (Google Analytics is an outside service that can't be had here): only the members the remote logger calls. */
package norrolio.common.logger;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.norrolio.logger.IOutsideRemoteLogger;

public class GARemoteLogger implements IOutsideRemoteLogger {

	private static final String TAG = "GARemoteLogger";

	private String mReferrer;
	private int mStartedActivities;

	public GARemoteLogger(Context context, String gaConfig) {
		Log.i(TAG, "created for " + context.getPackageName() + " config " + gaConfig);
	}

	@Override
	public void setReferrer(String referrer) {
		mReferrer = referrer;
		Log.i(TAG, "referrer " + mReferrer);
	}

	@Override
	public void startActivity(Activity activity) {
		mStartedActivities++;
		Log.i(TAG, "activity started " + activity.getClass().getName() + ", started: " + mStartedActivities);
	}

	@Override
	public void stopActivity(Activity activity) {
		mStartedActivities--;
		Log.i(TAG, "activity stopped " + activity.getClass().getName() + ", started: " + mStartedActivities);
	}
}
