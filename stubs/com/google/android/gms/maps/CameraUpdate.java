// Stand-in for Google Maps' CameraUpdate (the renderer is not to be had): one camera change, applied for real by
// GoogleMap.moveCamera / animateCamera; nothing is drawn.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate
{
	static final int ZOOM_BY = 0, ZOOM_TO = 1, POSITION = 2, BOUNDS = 3;

	final int kind;
	final float zoom;
	final CameraPosition position;
	final LatLngBounds bounds;

	CameraUpdate(int kind, float zoom, CameraPosition position, LatLngBounds bounds)
	{
		this.kind = kind;
		this.zoom = zoom;
		this.position = position;
		this.bounds = bounds;
	}

	// The camera after this change (the map clamps the zoom afterwards).
	CameraPosition Apply(CameraPosition current)
	{
		switch (kind)
		{
			case ZOOM_BY:
				return new CameraPosition(current.target, current.zoom + zoom);
			case ZOOM_TO:
				return new CameraPosition(current.target, zoom);
			case POSITION:
				return position;
			default:
				// Nothing is drawn, so there is no view size to fit the box (and padding) into: the camera moves to
				// the box's centre and keeps its zoom.
				return new CameraPosition(bounds.getCenter(), current.zoom);
		}
	}
}
