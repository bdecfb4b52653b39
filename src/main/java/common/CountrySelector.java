/*
 * Turns a LinearLayout into a country chooser. It shows the device's detected country and opens a
 * CountryPicker dialog on tap. Each pick replaces the layout's contents with one inflated row. The
 * name and dial code are stored as a Country in the layout's tag for later reading.
 */
package common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.find_my_caller.R;
import com.mukesh.countrypicker.fragments.CountryPicker;
import com.mukesh.countrypicker.interfaces.CountryPickerListener;
import com.mukesh.countrypicker.models.Country;

public class CountrySelector
{
	public static void Open(final LinearLayout ll,final boolean showDetail)
	{
		final CountryPicker picker = CountryPicker.newInstance("Select Country");

		// When no country is detected, the layout stays unchanged until the user picks one.
		Country country = picker.getUserCountryInfo(App.Object);
		if(country != null)
		{
			SetCountry(ll, country.getName(), country.getDialCode(), country.getFlag(),showDetail);
		}

		ll.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				picker.show(App.Object.getSupportFragmentManager(), "COUNTRY_PICKER");
				// One picker is created per Open call and reused on every tap. Its listener is set
				// again after each show.
				picker.setListener(new CountryPickerListener()
				{
					@Override
					public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID)
					{
						SetCountry(ll, name, dialCode, flagDrawableResID,showDetail);
						picker.dismiss();
					}
				});
			}
		});
	}
	
	/**
	 * Inflates a fresh row and replaces all children, so the layout always holds one row. For
	 * example, name "India" and dial code "+91" show as "India (+91)" with the flag when
	 * showDetail is set, and as just "+91" without it.
	 */
	public static void SetCountry(LinearLayout ll, String name, String dialCode, int flagDrawableResID,boolean showDetail)
	{
		LayoutInflater inflater = (LayoutInflater) App.Object.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View cv = inflater.inflate(R.layout.row_img_txt, null);

		if(showDetail)
		{
			((ImageView) cv.findViewById(R.id.iv)).setImageResource(flagDrawableResID);
			((TextView) cv.findViewById(R.id.tv)).setText(name + " (" + dialCode + ")");
		}
		else
		{
			cv.findViewById(R.id.iv).setVisibility(View.GONE);
			((TextView) cv.findViewById(R.id.tv)).setText(dialCode);
		}
		
		// The tag Country gets only the name and dial code. The flag and country code are not
		// copied into it.
		Country c=new Country();
		c.setName(name);
		c.setDialCode(dialCode);
		
		ll.setTag(c);
		ll.removeAllViews();
		ll.addView(cv);
	}
}
