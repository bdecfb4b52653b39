// Stand-in for Google Maps' SupportMapFragment (the renderer is not to be had): holds the GoogleMap and shows a plain
// blank view; no map is drawn.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment
{
	// Made with the fragment, so getMap answers as soon as a layout's <fragment> tag has made it, before onCreateView.
	private final GoogleMap map = new GoogleMap(this);

	public GoogleMap getMap()
	{
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return new View(inflater.getContext());
	}
}
