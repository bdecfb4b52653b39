package controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import common.App;

/**
 * A TextView in the app's font (App.FONT_OPENSANS_REGULAR, once App has loaded it).
 */
public class TextViewCustom extends TextView
{
	public TextViewCustom(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		if (!isInEditMode() && App.FONT_OPENSANS_REGULAR != null)
		{
			setTypeface(App.FONT_OPENSANS_REGULAR);
		}
	}
}
