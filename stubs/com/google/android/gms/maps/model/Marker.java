// Stand-in for Google Maps' Marker (the renderer is not to be had): keeps position, title, icon and rotation, and the
// info window view its map gives; draws nothing.
package com.google.android.gms.maps.model;

import android.view.View;

public class Marker
{
	LatLng position;
	String title;
	BitmapDescriptor icon;
	float rotation;
	boolean flat;
	View infoWindowView;

	// Made only by GoogleMap.addMarker, which overrides the two hooks below.
	protected Marker(MarkerOptions options)
	{
		position = options.position;
		title = options.title;
		icon = options.icon;
		rotation = options.rotation;
		flat = options.flat;
	}

	// Hook for the owning map: the info window view for this marker (null: no window).
	protected View InfoWindowFromMap()
	{
		return null;
	}

	// Hook for the owning map: drops this marker from it.
	protected void RemoveFromMap()
	{
	}

	public LatLng getPosition()
	{
		return position;
	}

	public String getTitle()
	{
		return title;
	}

	public void setPosition(LatLng position)
	{
		this.position = position;
	}

	public void setIcon(BitmapDescriptor icon)
	{
		this.icon = icon;
	}

	public void setRotation(float rotation)
	{
		this.rotation = rotation;
	}

	public void showInfoWindow()
	{
		infoWindowView = InfoWindowFromMap();
	}

	public void hideInfoWindow()
	{
		infoWindowView = null;
	}

	public void remove()
	{
		hideInfoWindow();
		RemoveFromMap();
	}

	// Not in the real library: the info window view that would be shown now (null when hidden), so a test can see it.
	public View getInfoWindowView()
	{
		return infoWindowView;
	}
}
