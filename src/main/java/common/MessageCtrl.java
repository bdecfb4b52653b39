package common;

import android.app.AlertDialog;

/**
 * Messages for the user. Both post to the UI thread, so any thread may call them.
 */
public class MessageCtrl
{
	/**
	 * A dialog with the message and an OK button that closes it.
	 */
	public static void Show(final String message)
	{
		App.Object.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					new AlertDialog.Builder(App.Object)
							.setMessage(message)
							.setPositiveButton("OK", null)
							.show();
				}
				catch (Exception e)
				{
					AppModel.ApplicationError(e, "MessageCtrl::Show");
				}
			}
		});
	}

	public static void Toast(final String message)
	{
		App.Object.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					android.widget.Toast.makeText(App.Object, message, android.widget.Toast.LENGTH_LONG).show();
				}
				catch (Exception e)
				{
					AppModel.ApplicationError(e, "MessageCtrl::Toast");
				}
			}
		});
	}
}
