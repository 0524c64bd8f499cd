package com.norrolio.logger;

import android.app.Activity;

/**
 * An outside analytics logger that runs beside the remote logger: it learns the install referrer
 * and which activities are started and stopped.
 */
public interface IOutsideRemoteLogger {

	void setReferrer(String referrer);

	void startActivity(Activity activity);

	void stopActivity(Activity activity);
}
