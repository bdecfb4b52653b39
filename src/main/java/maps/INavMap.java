/*
 * Describes the map operations the app needs, so screens work with markers through opaque Object
 * handles that AddMarker returns and that are passed back into the marker methods.
 */
package maps;

import android.content.Context;
import android.util.Pair;
import android.view.View;

import java.util.ArrayList;

import server.User;

// Abstraction over the map implementation used by the app.
public interface INavMap {
    /**
     * Fired for a tap on the map outside any marker.
     */
    interface IMapClickListener {
        void OnClick();
    }

    /**
     * markerData is the object given to AddMarker for that marker. It is null for markers not
     * created by AddMarker.
     */
    interface IMarkerClickListener {
        void OnClick(Object marker, Object markerData);
    }

    // onZoomChanged is called whenever the map's zoom level changes
    void Initialize(Context context, View ctrlView, IMapClickListener mapClickListener, IMarkerClickListener markerClickListener, Runnable onZoomChanged);
    boolean CanZoomIn();
    boolean CanZoomOut();
    void ZoomIn();
    void ZoomOut();
    void Zoom(float zoom);
    void Center(double latitude, double longitude);
    void ZoomToBoundingBox(ArrayList<Pair<Double, Double>> latlongs, int padding);
    void SetUserMarker(User user);
    /**
     * The returned handle is what the other marker methods and click callbacks receive.
     */
    Object AddMarker(int imgResource, String title, double lat, double lon, int angle, Object markerData);
    void ShowMarkerPopup(Object marker);
    void SetMarkerIcon(Object marker, int imgResource);
    void SetMarkerPosition(Object marker, double latitude, double longitude);
    void SetMarkerCompass(Object marker, double angle);
    void RemoveMarker(Object marker);
}
