// Stand-in for Google Maps' BitmapDescriptorFactory (the renderer is not to be had): wraps the bitmap or resource id
// as it is; nothing is decoded or drawn.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory
{
	public static BitmapDescriptor fromBitmap(Bitmap image)
	{
		return new BitmapDescriptor(image, 0);
	}

	public static BitmapDescriptor fromResource(int resourceId)
	{
		return new BitmapDescriptor(null, resourceId);
	}
}
