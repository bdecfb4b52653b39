// Stand-in for Google Play services' GooglePlayServicesUtil (a device service not to be had): this device counts as
// having the services, so the check answers SUCCESS; the error dialog is a plain Dialog that fixes nothing.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil
{
	// The codes the user can fix by installing, updating or enabling the services app (missing, update required,
	// disabled, invalid).
	private static final int SERVICE_MISSING = 1;
	private static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
	private static final int SERVICE_DISABLED = 3;
	private static final int SERVICE_INVALID = 9;

	public static int isGooglePlayServicesAvailable(Context context)
	{
		return ConnectionResult.SUCCESS;
	}

	public static boolean isUserRecoverableError(int errorCode)
	{
		return errorCode == SERVICE_MISSING || errorCode == SERVICE_VERSION_UPDATE_REQUIRED
				|| errorCode == SERVICE_DISABLED || errorCode == SERVICE_INVALID;
	}

	// There is no services app to send the user to, so requestCode is never used.
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode)
	{
		Dialog dialog = new Dialog(activity);
		dialog.setTitle("Google Play services error " + errorCode);
		return dialog;
	}
}
