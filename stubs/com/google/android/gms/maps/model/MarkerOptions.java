// Stand-in for Google Maps' MarkerOptions (the renderer is not to be had): collects what GoogleMap.addMarker gives the
// new Marker; nothing is drawn.
package com.google.android.gms.maps.model;

public final class MarkerOptions
{
	LatLng position;
	String title;
	BitmapDescriptor icon;
	float rotation;
	boolean flat;

	public MarkerOptions position(LatLng position)
	{
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title)
	{
		this.title = title;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon)
	{
		this.icon = icon;
		return this;
	}

	public MarkerOptions rotation(float rotation)
	{
		this.rotation = rotation;
		return this;
	}

	public MarkerOptions flat(boolean flat)
	{
		this.flat = flat;
		return this;
	}
}
