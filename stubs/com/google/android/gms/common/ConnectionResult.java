// Stand-in for Google Play services' ConnectionResult (a device service not to be had): the result code the app
// checks; no services app is asked.
package com.google.android.gms.common;

public final class ConnectionResult
{
	public static final int SUCCESS = 0;
}
