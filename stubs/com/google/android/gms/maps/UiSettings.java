// Stand-in for Google Maps' UiSettings (the renderer is not to be had): keeps the switches for the map's own controls;
// no controls are drawn.
package com.google.android.gms.maps;

public final class UiSettings
{
	boolean zoomControlsEnabled = true;
	boolean compassEnabled = true;
	boolean myLocationButtonEnabled = true;
	boolean mapToolbarEnabled = true;

	UiSettings()
	{
	}

	public void setZoomControlsEnabled(boolean enabled)
	{
		zoomControlsEnabled = enabled;
	}

	public void setCompassEnabled(boolean enabled)
	{
		compassEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled)
	{
		myLocationButtonEnabled = enabled;
	}

	public void setMapToolbarEnabled(boolean enabled)
	{
		mapToolbarEnabled = enabled;
	}
}
