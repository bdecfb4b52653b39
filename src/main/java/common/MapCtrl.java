/*
 * Compound view that hosts a map in its container, with two zoom buttons kept in step with the
 * map's zoom limits. The constructor inflates ctrl_map into itself. Outside the layout editor, it
 * then initializes iMap with empty click handlers and a callback that refreshes the buttons'
 * enabled state, and each button zooms and then runs the same refresh.
 */
package common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.app.find_my_caller.R;

import maps.GoogleMapManager;
import maps.INavMap;

public class MapCtrl extends LinearLayout
{
    RelativeLayout rl_zoomIn;
    RelativeLayout rl_zoomOut;
    /**
     * Created at field initialization, so it already exists when the constructor body calls
     * Initialize on it.
     */
    public INavMap iMap = new GoogleMapManager();

    public MapCtrl(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);

        // Inflate the layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.ctrl_map, this);

        // In the layout editor only the inflated layout is shown; map setup and button listeners
        // run only at runtime.
        if (!isInEditMode())
        {

            // The buttons are looked up before Initialize because the refresh callback passed to
            // it reads them.
            rl_zoomIn = (RelativeLayout) v.findViewById(R.id.rl_zoomIn);
            rl_zoomOut = (RelativeLayout) v.findViewById(R.id.rl_zoomOut);

            RelativeLayout mapContainer = (RelativeLayout) v.findViewById(R.id.mapContainer);
            iMap.Initialize(App.Object.getApplicationContext(), mapContainer, new INavMap.IMapClickListener()
            {
                @Override
                public void OnClick()
                {
                }
            }, new INavMap.IMarkerClickListener()
            {
                @Override
                public void OnClick(Object marker, Object tagData)
                {

                }
            }, new Runnable()
            {
                @Override
                public void run()
                {
                    rl_zoomIn.setEnabled(iMap.CanZoomIn());
                    rl_zoomOut.setEnabled(iMap.CanZoomOut());
                }
            });

            rl_zoomIn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Both buttons are refreshed after every zoom, since one step can reach one
                    // limit or move away from the other.
                    iMap.ZoomIn();
                    rl_zoomIn.setEnabled(iMap.CanZoomIn());
                    rl_zoomOut.setEnabled(iMap.CanZoomOut());
                }
            });

            rl_zoomOut.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    iMap.ZoomOut();
                    rl_zoomIn.setEnabled(iMap.CanZoomIn());
                    rl_zoomOut.setEnabled(iMap.CanZoomOut());
                }
            });
        }
    }
}
