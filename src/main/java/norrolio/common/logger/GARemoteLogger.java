package norrolio.common.logger;

import android.app.Activity;
import android.content.Context;

import com.dalrodex.utils.L;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norrolio.logger.IOutsideRemoteLogger;

/**
 * The Google Analytics side of the remote logger: activity starts and stops and the install
 * referrer go on to Google Analytics. gaConfig is the tracking id; without one there is no
 * tracker, and only the activity reports, which Google Analytics takes without one, are made.
 */
public class GARemoteLogger implements IOutsideRemoteLogger {

	private final GoogleAnalytics mAnalytics;
	private Tracker mTracker;

	public GARemoteLogger(Context context, String gaConfig) {
		mAnalytics = GoogleAnalytics.getInstance(context);
		if (gaConfig != null) {
			mTracker = mAnalytics.newTracker(gaConfig);
			// a screen view for each activity that reportActivityStart reports
			mTracker.enableAutoActivityTracking(true);
		}
	}

	@Override
	public void setReferrer(String referrer) {
		L.d("Google Analytics: install referrer %s", referrer);
		if (mTracker != null) {
			mTracker.send(new HitBuilders.ScreenViewBuilder()
					.setCampaignParamsFromUrl(referrer).build());
		}
	}

	@Override
	public void startActivity(Activity activity) {
		mAnalytics.reportActivityStart(activity);
		L.d("Google Analytics: activity %s started", activity.getLocalClassName());
	}

	@Override
	public void stopActivity(Activity activity) {
		mAnalytics.reportActivityStop(activity);
		L.d("Google Analytics: activity %s stopped", activity.getLocalClassName());
	}
}
