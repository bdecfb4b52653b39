// Stand-in for Google Maps' GoogleMap (the renderer is not to be had): keeps the camera (zoom between 2 and 21) and
// the markers locally, applies camera updates at once and reports them to the camera-change listener; draws nothing,
// so no tap ever happens: the map- and marker-click listeners are kept but never called. A marker's own info window
// is a plain text view of its title.
package com.google.android.gms.maps;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap
{
	static final float MIN_ZOOM = 2;
	static final float MAX_ZOOM = 21;

	final UiSettings uiSettings = new UiSettings();
	final List<Marker> markers = new ArrayList<Marker>();
	CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
	boolean myLocationEnabled = false;

	OnMarkerClickListener onMarkerClickListener;
	OnMapClickListener onMapClickListener;
	OnCameraChangeListener onCameraChangeListener;
	InfoWindowAdapter infoWindowAdapter;
	// The map shows one info window at a time.
	Marker infoWindowMarker;

	final SupportMapFragment fragment;

	// Made by SupportMapFragment.
	GoogleMap(SupportMapFragment fragment)
	{
		this.fragment = fragment;
	}

	public interface OnMarkerClickListener
	{
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener
	{
		void onMapClick(LatLng point);
	}

	public interface OnCameraChangeListener
	{
		void onCameraChange(CameraPosition position);
	}

	public interface InfoWindowAdapter
	{
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public UiSettings getUiSettings()
	{
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled)
	{
		myLocationEnabled = enabled;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener)
	{
		onMarkerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener)
	{
		onMapClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener)
	{
		onCameraChangeListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter)
	{
		infoWindowAdapter = adapter;
	}

	public CameraPosition getCameraPosition()
	{
		return cameraPosition;
	}

	public float getMinZoomLevel()
	{
		return MIN_ZOOM;
	}

	public float getMaxZoomLevel()
	{
		return MAX_ZOOM;
	}

	public void moveCamera(CameraUpdate update)
	{
		ApplyCameraUpdate(update);
	}

	// Nothing is drawn, so there is nothing to animate: the camera arrives at once.
	public void animateCamera(CameraUpdate update)
	{
		ApplyCameraUpdate(update);
	}

	private void ApplyCameraUpdate(CameraUpdate update)
	{
		CameraPosition p = update.Apply(cameraPosition);
		float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, p.zoom));
		cameraPosition = new CameraPosition(p.target, zoom);

		if (onCameraChangeListener != null)
			onCameraChangeListener.onCameraChange(cameraPosition);
	}

	public Marker addMarker(MarkerOptions options)
	{
		Marker marker = new Marker(options)
		{
			@Override
			protected View InfoWindowFromMap()
			{
				return InfoWindowFor(this);
			}

			@Override
			protected void RemoveFromMap()
			{
				markers.remove(this);
			}
		};

		markers.add(marker);
		return marker;
	}

	// The adapter's whole window, else its contents, else the title; showing it hides the window of any other marker.
	private View InfoWindowFor(Marker marker)
	{
		if (infoWindowMarker != null && infoWindowMarker != marker)
			infoWindowMarker.hideInfoWindow();
		infoWindowMarker = marker;

		View v = null;
		if (infoWindowAdapter != null)
		{
			v = infoWindowAdapter.getInfoWindow(marker);
			if (v == null)
				v = infoWindowAdapter.getInfoContents(marker);
		}
		if (v == null && marker.getTitle() != null)
		{
			TextView title = new TextView(fragment.getActivity());
			title.setText(marker.getTitle());
			v = title;
		}

		return v;
	}

	public void clear()
	{
		for (Marker m : new ArrayList<Marker>(markers))
			m.remove();
	}
}
