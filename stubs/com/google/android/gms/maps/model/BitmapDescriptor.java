// Stand-in for Google Maps' BitmapDescriptor (the renderer is not to be had): just holds the marker's picture, a bitmap
// or a drawable resource id; nothing is drawn.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor
{
	final Bitmap bitmap;
	final int resourceId;

	BitmapDescriptor(Bitmap bitmap, int resourceId)
	{
		this.bitmap = bitmap;
		this.resourceId = resourceId;
	}
}
