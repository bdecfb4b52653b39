// Stand-in for Google Maps' LatLng (the renderer is not to be had): a plain latitude/longitude pair, draws nothing.
package com.google.android.gms.maps.model;

public final class LatLng
{
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude)
	{
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
