// Stand-in for Google Maps' LatLngBounds (the renderer is not to be had): the box around the included points, worked
// out locally; draws nothing.
package com.google.android.gms.maps.model;

public final class LatLngBounds
{
	public final LatLng southwest;
	public final LatLng northeast;

	LatLngBounds(LatLng southwest, LatLng northeast)
	{
		this.southwest = southwest;
		this.northeast = northeast;
	}

	// The middle of the box; CameraUpdateFactory.newLatLngBounds centres the camera on it.
	public LatLng getCenter()
	{
		return new LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + northeast.longitude) / 2);
	}

	public static final class Builder
	{
		double south = Double.POSITIVE_INFINITY, west = Double.POSITIVE_INFINITY;
		double north = Double.NEGATIVE_INFINITY, east = Double.NEGATIVE_INFINITY;
		boolean any = false;

		public Builder include(LatLng point)
		{
			south = Math.min(south, point.latitude);
			north = Math.max(north, point.latitude);
			west = Math.min(west, point.longitude);
			east = Math.max(east, point.longitude);
			any = true;
			return this;
		}

		public LatLngBounds build()
		{
			// A box needs at least one point.
			if (!any)
				throw new IllegalStateException("no included points");

			return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
		}
	}
}
