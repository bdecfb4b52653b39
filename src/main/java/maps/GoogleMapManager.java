/*
 * Drives a Google Maps view for the app through the INavMap operations. Initialize looks up the
 * map fragment, turns off the built-in controls, sets the starting zoom and connects map clicks,
 * marker clicks, camera changes and the tooltip to the caller's listeners. Camera methods,
 * SetUserMarker and AddMarker leave the map alone while map is null, so Initialize must run first
 * for them to have any effect. The tracked user's marker and last User object feed the custom
 * tooltip. markerTags carries the data that each added marker hands back when it is clicked.
 */
package maps;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.app.find_my_caller.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import common.App;
import common.AppModel;

import java.util.ArrayList;
import java.util.HashMap;

import server.User;

public class GoogleMapManager implements INavMap {

    /**
     * Stays null until Initialize gets a map from the fragment, and stays null if the fragment
     * returns none.
     */
    GoogleMap map;
    Runnable onZoomChanged;
    /**
     * The one marker for the tracked user. The first SetUserMarker creates it and later calls move
     * it. The tooltip adapter compares markers against it by identity.
     */
    Marker userMarker;
    /**
     * Starts as a non-null User so the tooltip can read it before the first SetUserMarker. It is
     * read each time the tooltip is built, not copied into the view.
     */
    User userLastUpdate = new User();
    /**
     * Filled only by AddMarker and emptied by RemoveMarker. The user marker is never put here, so
     * clicking it passes null as the marker data.
     */
    HashMap<Marker, Object> markerTags = new HashMap<>();

    public void Initialize(Context context, View ctrlView, IMapClickListener mapClickListener, IMarkerClickListener markerClickListener, Runnable onZoomChanged) {
        SupportMapFragment fm = (SupportMapFragment)App.Object.getSupportFragmentManager().findFragmentById(R.id.map_Google);
        // The map may be null here. In that case all listener and UI setup below is skipped, but
        // the three listener fields are still stored at the end.
        map = fm.getMap();

        if(map != null) {
            map.setMyLocationEnabled(true);
            map.getUiSettings().setZoomControlsEnabled(false);
            map.getUiSettings().setCompassEnabled(false);
            map.getUiSettings().setMyLocationButtonEnabled(false);
            map.getUiSettings().setMapToolbarEnabled(false);

            // Centering keeps the current zoom, so this level holds until something zooms
            // explicitly.
            Zoom(16);

            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
            {
                @Override
                public boolean onMarkerClick(Marker m) {
                    markerClickListener.OnClick(m, markerTags.get(m));

                    // Returning true consumes the click, so the map skips its default centering
                    // and info-window opening and leaves both to the listener.
                    return true;
                }
            });

            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    mapClickListener.OnClick();
                }
            });

            map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                // Real zoom levels are never -1, so the first camera change always fires
                // onZoomChanged.
                float oldZoomLevel = -1;

                @Override
                public void onCameraChange(CameraPosition position) {
                    // Pans that keep the zoom do not fire the callback. For example, Center moves
                    // the camera at the same zoom and so triggers nothing.
                    if(position.zoom != oldZoomLevel) {
                        oldZoomLevel = position.zoom;
                        onZoomChanged.run();
                    }
                }
            });

            map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {
                    // Returning null keeps the map's default window frame, and the map then asks
                    // getInfoContents for the inner view.
                    return null;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    // Other markers keep the map's own window, which shows their title.
                    if(marker != userMarker) return null;
                    // A fresh view is built on every call. This is why calling showInfoWindow
                    // again after SetUserMarker shows the newest user data.
                    View v = App.Object.getLayoutInflater().inflate(R.layout.map_tooltip_custom, null);

                    TextView tv_Name = (TextView) v.findViewById(R.id.tv_Name);
                    tv_Name.setText(AppModel.IsNullOrEmpty(userLastUpdate.GetFullName()) ? "N/A" : userLastUpdate.GetFullName());

                    TextView tv_Email = (TextView) v.findViewById(R.id.tv_Email);
                    tv_Email.setText("Email: " + (AppModel.IsNullOrEmpty(userLastUpdate.Email) ? "N/A" : userLastUpdate.Email));

                    TextView tv_Status = (TextView) v.findViewById(R.id.tv_Status);
                    tv_Status.setText(AppModel.IsNullOrEmpty(userLastUpdate.GetStatus()) ? "N/A" : userLastUpdate.GetStatus());

                    return v;
                }
            });

            // Clears the map's markers and shapes when the app-wide destroy hooks run. It is
            // registered only when a map exists.
            AppModel.Object.OnDestroyAppMethods.add(new Runnable() {
                @Override
                public void run() {
                    map.clear();
                }
            });
        }

        this.markerClickListener = markerClickListener;
        this.onZoomChanged = onZoomChanged;
        this.mapClickListener = mapClickListener;
    }

    IMarkerClickListener markerClickListener = null;
    IMapClickListener mapClickListener = null;

    @Override
    public void ZoomIn() {
        if(map != null) {
            map.animateCamera(CameraUpdateFactory.zoomIn());
        }
    }

    @Override
    public boolean CanZoomOut() {
        // Compares exact floats, so this is true for any zoom not exactly at the minimum.
        return map != null && map.getMinZoomLevel() != map.getCameraPosition().zoom;
    }

    @Override
    public boolean CanZoomIn() {
        return map != null && map.getMaxZoomLevel() != map.getCameraPosition().zoom;
    }

    @Override
    public void ZoomOut() {
        if(map != null) {
            map.animateCamera(CameraUpdateFactory.zoomOut());
        }
    }

    @Override
    public void Zoom(float zoom) {
        if(map != null) {
            // Jumps with no animation, unlike ZoomIn and ZoomOut, which animate one level.
            map.moveCamera(CameraUpdateFactory.zoomTo(zoom));
        }
    }

    @Override
    public void Center(double latitude, double longitude) {
        if(map != null) {
            LatLng location = new LatLng(latitude, longitude);
            // Only target and zoom are set, so bearing and tilt go back to the builder defaults.
            CameraPosition cameraPosition = new CameraPosition.Builder().target(location).zoom(map.getCameraPosition().zoom).build();
            map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    @Override
    public void ZoomToBoundingBox(ArrayList<Pair<Double, Double>> latlongs, int padding) {
        // build throws if no point was included. Because this runs before the map check, an empty
        // list throws even without a map.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        //the include method will calculate the min and max bound.
        for(Pair<Double, Double> ll : latlongs) {
            // Each Pair holds latitude first and longitude second.
            builder.include(new LatLng(ll.first, ll.second));
        }

        LatLngBounds bounds = builder.build();

        if(map != null) {
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
            map.animateCamera(cu);
        }
    }

    @Override
    public void SetUserMarker(User user) {
        if(map != null) {
            // The user is stored only when a map exists, so the tooltip keeps the older data
            // otherwise.
            userLastUpdate = user;

            BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(user.GetImage());

            if (userMarker == null) {
                // A flat marker lies on the map surface, so it turns with the map's bearing.
                MarkerOptions mo = new MarkerOptions().position(new LatLng(user.Latitude, user.Longitude)).flat(true).icon(icon);
                userMarker = map.addMarker(mo);
            }
            else {
                userMarker.setPosition(new LatLng(user.Latitude, user.Longitude));
                userMarker.setIcon(icon);
            }

            // Opens the custom tooltip built from userLastUpdate, then moves the camera onto the
            // user at the current zoom.
            userMarker.showInfoWindow();
            Center(user.Latitude, user.Longitude);
        }
    }

    @Override
    public Object AddMarker(int imgResource, String title, double lat, double lon, int angle, Object tagData) {
        Marker m = null;

        if(map != null) {
            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(imgResource);
            // The angle becomes the marker rotation in degrees. The title appears in the map's
            // default info window.
            MarkerOptions mo = new MarkerOptions().position(new LatLng(lat, lon)).flat(true).title(title).icon(icon).rotation(angle);
            m = map.addMarker(mo);
            markerTags.put(m, tagData);
            // The map shows one info window at a time, so the newest added marker's window
            // replaces any open one.
            m.showInfoWindow();
        }

        // Returns null when there is no map. Only ShowMarkerPopup accepts null back; the other
        // marker methods cast and call the handle directly.
        return m;
    }

    @Override
    public void ShowMarkerPopup(Object marker) {
        if(marker != null)
            ((Marker)marker).showInfoWindow();
    }

    @Override
    public void SetMarkerIcon(Object marker, int imgResource) {
        ((Marker)marker).setIcon(BitmapDescriptorFactory.fromResource(imgResource));
    }

    /**
     * Hiding and then showing makes the open window redraw at the new position.
     */
    @Override
    public void SetMarkerPosition(Object marker, double latitude, double longitude) {
        ((Marker)marker).hideInfoWindow();
        ((Marker)marker).setPosition(new LatLng(latitude, longitude));
        ((Marker)marker).showInfoWindow();
    }

    @Override
    public void SetMarkerCompass(Object marker, double angle) {
        ((Marker)marker).setRotation((float)angle);
    }

    @Override
    public void RemoveMarker(Object marker) {
        ((Marker)marker).remove();
        // Drops the tag entry too, so markerTags only holds markers still on the map.
        markerTags.remove(marker);
    }
}
