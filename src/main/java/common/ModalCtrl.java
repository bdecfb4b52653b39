package common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.app.find_my_caller.R;

/**
 * The loading overlay that App.SetLoading shows; while shown it takes every touch, so the
 * screens below it cannot be used.
 */
public class ModalCtrl extends RelativeLayout
{
	public ModalCtrl(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.ctrl_modal, this);
		// In the layout editor only the inflated layout is shown.
		if (isInEditMode()) return;

		setClickable(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Swallowed; a GONE overlay gets no touches at all.
		return true;
	}
}
