package com.dalrodex.facebook;

import com.dalrodex.utils.L;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookUtils {

	private static final int MAX_IDS_AMOUNT_TO_REPORT = 50;
	private static final String USER_LIST_TRANCATED_X = "USER_LIST_TRANCATED_";
	private static final String TAG = FacebookUtils.class.getSimpleName();
	// true unless setExplicitLogin() was called before the next login report
	private static boolean sIsSilentLogin = true;
	private static final String DATA_ARGUMENT = "data";

	private static final String UNKNOWN = "UNKNOWN";

	private static HashMap<String, FacebookEvent> map = new HashMap<>();

	static {
		// Loads the native library before any of the native log methods below can be called.
		System.loadLibrary("dalrodex_pubkit");
	}

	public enum FacebookEvent {
		Score("/score"), AppRequests("/apprequests"), SocialRequestDetails(
				"SocialRequestDetails"), ShareApi("/feed"), ME("me"), FRIENDS(
				"me/friends");

		private String mPath;

		private FacebookEvent(String path) {
			this.mPath = path;
		}

		public String getPath() {
			return mPath;
		}
	}

	public enum OperationResult {
		Success, Failed, Canceled, Unknown
	}

	/**
	 * setFacebookNetwork and resetSocialNetwork bracket every report made through
	 * logFacebookEvent.
	 */
	public static native void setFacebookNetwork();

	public static native void resetSocialNetwork();

	public static native void logSocialLogin(boolean aIsLoginSilent,
			String aUserId);

	public static native void logSocialLogout();

	public static native void logSocialLoginFailed(boolean aIsLoginSilent);

	public static native void logSocialLoginCanceled(boolean aIsLoginSilent);

	public static native void logSocialSubmitScore(long aScore);

	public static native void logSocialSubmitScoreFailed();

	public static native void logSocialShare(boolean aIsSharedWithDialog);

	public static native void logSocialShareCanceled(boolean aIsSharedWithDialog);

	private static native void logSocialRequestSent(String aRequestType,
			String aDestId, long aReportUniqueRequestId);

	private static native void logSocialRequestFailed(String aRequestType,
			String aFailureReason);

	private static native void logSocialRequestDetails(String aRequestId,
			String aRequestType, long aReportUniqueRequestId);

	private static native void logSocialRequestsFound(int aRequestsCount);

	/**
	 * The work run while the Facebook network is set.
	 */
	private interface Executor {
		public void execute();
	}

	private static String getWhichRequest(JSONObject response) {
		String request = UNKNOWN;
		try {
			if (response != null) {
				L.i(response.toString());
				request = (String) response.get("request");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return request;
	}

	// Runs the executor with the Facebook network set as the current social network
	private static void logFacebookEvent(Executor executor) {
		// A null executor does nothing; the network is then neither set nor reset.
		if (executor != null) {
			setFacebookNetwork();
			try {
				executor.execute();

			} finally {
				// In finally so the network is reset even when the report throws.
				resetSocialNetwork();
			}
		}
	}

	/**
	 * Reports the details of a request, taken from the "id" and "from" fields
	 * of the response.
	 * 
	 * @param response
	 * @param aReportUniqueRequestId
	 */
	public static void trackRequestDetails(final JSONObject response,
			final long aReportUniqueRequestId) {
		logFacebookEvent(new Executor() {

			@Override
			public void execute() {
				String facebookId = "";
				String from = "";
				// With a null response no exception occurs, and both empty strings are sent as
				// they are.
				try {
					if (response != null) {
						facebookId = (String) response.get("id");
						from = (String) response.get("from");
					}
				} catch (JSONException e) {
					// "id" is read first, so if it is missing "from" is never read. For example,
					// {"id":"7"} without "from" sends "7" and UNKNOWN, while a missing "id" sends
					// UNKNOWN twice.
					e.printStackTrace();
					if (facebookId.isEmpty()) {
						facebookId = UNKNOWN;
					}
					if (from.isEmpty()) {
						from = UNKNOWN;
					}
				}

				logSocialRequestDetails(
						facebookId,
						from,
						aReportUniqueRequestId);
			}
		});
	}

	/**
	 * Call this function to report a successful or canceled "share" event, made
	 * with the Facebook SDK.
	 *
	 * @param isCanceled - whether the share was canceled
	 * @param aIsDialogTrackerUsed - whether the share was made with a dialog
	 */
	public static void trackShareFinished(final boolean isCanceled, final boolean aIsDialogTrackerUsed) {
		logFacebookEvent(new Executor() {

			@Override
			public void execute() {
				// The dialog flag is reported for both outcomes.
				if (isCanceled) {
					logSocialShareCanceled(aIsDialogTrackerUsed);
				} else {
					logSocialShare(aIsDialogTrackerUsed);
				}
			}
		});
	}

	/**
	 * Call this function to report a successful or failed "send score" event, made
	 * with the FB scores API.
	 *
	 * @param isSucceeded - the result of the request
	 * @param score - the submitted score
	 */
	public static void trackSubmitScore(final boolean isSucceeded, final long score) {
		logFacebookEvent(new Executor() {

			@Override
			public void execute() {
				// A failed submit reports no score value.
				if (isSucceeded) {
					logSocialSubmitScore(score);
				} else {
					logSocialSubmitScoreFailed();
				}
			}
		});
	}



	/**
	 * Call this function to report a login.
	 * 
	 * @param result
	 *            - the result of the login
	 * @param userId
	 *            - the id of the logged in user
	 */
	public static void trackLoginFinished(final OperationResult result,
			final String userId) {
		logFacebookEvent(new Executor() {

			@Override
			public void execute() {
				// Unknown, like any other value, reports nothing but still resets the flag below.
				switch (result) {
				case Success:
					logSocialLogin(sIsSilentLogin, userId);
					break;
                case Failed:
					logSocialLoginFailed(sIsSilentLogin);
					break;
				case Canceled:
					logSocialLoginCanceled(sIsSilentLogin);
					break;
				case Unknown:
				default:
					break;
				}

				// Reset after every login report, so setExplicitLogin applies to one report only.
				// After setExplicitLogin(), two successful logins report silent=false and then
				// silent=true.
				sIsSilentLogin = true;
			}
		});
	}

	/**
	 * Call this function to set a flag which will make the next call of {@link
	 * FacebookUtils#trackLoginFinished} report as if the user has actively
	 * chosen to set facebook connection.
	 */
	public static void setExplicitLogin() {
		// Only trackLoginFinished and trackLogout set the flag back to true.
		sIsSilentLogin = false;
	}

	public static void trackLogout() {
		logFacebookEvent(new Executor() {

			@Override
			public void execute() {
				logSocialLogout();

				// A logout also drops a pending explicit flag, so it never carries over to a later
				// login.
				if (!sIsSilentLogin) {
				 sIsSilentLogin = true;
				 }
			}
		});
	}

	/**
	 * Reports the amount of requests found.
	 * 
	 * @param requestsCount
	 *            - the amount of requests returned
	 */
	public static void reportSocialRequestsFound(final int requestsCount) {
		logFacebookEvent(new Executor() {
			@Override
			public void execute() {
				logSocialRequestsFound(requestsCount);
			}
		});

	}

	/**
	 * Reports the details of a request.
	 * 
	 * @param aWhichRequest
	 *            - the type of request
	 * @param aSessionId
	 *            - the id of the user the request came from
	 * @param aReportUniqueRequestId
	 *            - unique id of the request
	 */
	public static void reportSocialRequestDetails(final String aWhichRequest,
			final String aSessionId, final long aReportUniqueRequestId) {
		logFacebookEvent(new Executor() {
			
			@Override
			public void execute() {
				logSocialRequestDetails(aWhichRequest,
						aSessionId, aReportUniqueRequestId);
			}
		});
	}

	/**
	 * Reports that a request was sent to a user.
	 * 
	 * @param aWhichRequest - the type of request
	 * @param aWhichTargetUserId - the id of the target user
	 * @param aReportUniqueRequestId - unique id of the request
	 */
	public static void reportSocialRequestSent(final String aWhichRequest, final String aWhichTargetUserId, final long aReportUniqueRequestId) {
		logFacebookEvent(new Executor() {

			@Override
			public void execute() {
				logSocialRequestSent(aWhichRequest,
						aWhichTargetUserId, aReportUniqueRequestId);
			}
		});
	}

	/**
	 * Reports that a request failed.
	 * 
	 * @param aWhichRequest - the type of request
	 * @param aReportFailureReason - the reason of the failure
	 */
	public static void reportSocialRequestFailed(final String aWhichRequest,
			final String aReportFailureReason) {
		logFacebookEvent(new Executor() {
			
			@Override
			public void execute() {
				logSocialRequestFailed(aWhichRequest,
						aReportFailureReason);
			}
		});
	}

}
