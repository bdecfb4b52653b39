// Stand-in for Google Maps' CameraUpdateFactory (the renderer is not to be had): makes the camera changes GoogleMap
// applies locally; nothing is drawn.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory
{
	public static CameraUpdate zoomIn()
	{
		return new CameraUpdate(CameraUpdate.ZOOM_BY, 1, null, null);
	}

	public static CameraUpdate zoomOut()
	{
		return new CameraUpdate(CameraUpdate.ZOOM_BY, -1, null, null);
	}

	public static CameraUpdate zoomTo(float zoom)
	{
		return new CameraUpdate(CameraUpdate.ZOOM_TO, zoom, null, null);
	}

	public static CameraUpdate newCameraPosition(CameraPosition cameraPosition)
	{
		return new CameraUpdate(CameraUpdate.POSITION, 0, cameraPosition, null);
	}

	// The padding only matters when fitting the box into a drawn view; none is drawn here.
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding)
	{
		return new CameraUpdate(CameraUpdate.BOUNDS, 0, null, bounds);
	}
}
