package common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;

import com.app.find_my_caller.R;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import server.Communicator;
import server.HistoryItem;
import server.User;

/**
 * App-wide helpers and state: resources, settings, folders and logs, conversions, and the
 * background loop that polls the server once a second.
 */
public class AppModel
{
	public static AppModel Object;

	private static final String TAG = "FindMyCaller";

	/**
	 * The server's date-time format.
	 */
	public static final SimpleDateFormat DATE_THREE_FORMAT = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
	public static final SimpleDateFormat ONLY_DATE_THREE_FORMAT = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
	public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

	public static List<HistoryItem> HISTORY = new ArrayList<HistoryItem>();
	/**
	 * Only touched on the UI thread.
	 */
	public static LinkedList<HistoryItem> STALKER = new LinkedList<HistoryItem>();
	// Highest item ID received per type; GetHistory asks only for newer ones.
	public static volatile long MaxHistoryID = 0, MaxStalkerID = 0, MaxUnlockStalkerID = 0;

	/**
	 * Run by Stop, e.g. to release the map.
	 */
	public List<Runnable> OnDestroyAppMethods = new ArrayList<Runnable>();

	private final Context context;
	private final SharedPreferences sharedPreferences;
	private static final Object logLock = new Object();

	private volatile boolean isRunning = false;
	private Thread loopThread = null;

	public AppModel(Context appContext)
	{
		context = appContext;
		// The same preferences file App opens.
		sharedPreferences = context.getSharedPreferences("AppSharedPref", Context.MODE_PRIVATE);
	}

	// ---------------------------------------------------------------- resources and settings

	public String GetStringResource(int id)
	{
		return context.getString(id);
	}

	public Bitmap GetBitmapResource(int id)
	{
		return BitmapFactory.decodeResource(context.getResources(), id);
	}

	public Drawable GetDrawableResource(int id)
	{
		return ContextCompat.getDrawable(context, id);
	}

	public int GetColorResource(int id)
	{
		return ContextCompat.getColor(context, id);
	}

	/**
	 * Returns "" when the key was never saved.
	 */
	public String GetVariable(String key)
	{
		return sharedPreferences.getString(key, "");
	}

	/**
	 * A null value removes the key.
	 */
	public void SaveVariable(String key, String value)
	{
		sharedPreferences.edit().putString(key, value).commit();
	}

	/**
	 * True when the active network is connected; when offline and showMessage is set, toasts the
	 * no-connection text.
	 */
	public boolean IsNetworkAvailable(boolean showMessage)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		boolean isOn = networkInfo != null && networkInfo.isConnected();
		if (!isOn && showMessage)
		{
			MessageCtrl.Toast(GetStringResource(R.string._12));
		}
		return isOn;
	}

	// ---------------------------------------------------------------- strings and errors

	public static boolean IsNullOrEmpty(String s)
	{
		return s == null || s.isEmpty();
	}

	/**
	 * The message of the exception, or its class name when it has none.
	 */
	public static String GetExceptionMessage(Exception e)
	{
		String message = e.getMessage();
		return IsNullOrEmpty(message) ? e.toString() : message;
	}

	public static String getStackTrace(Throwable e)
	{
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}

	/**
	 * Logs to the Android log and appends the stack trace to Logs/ErrorLog.txt.
	 */
	public static void ApplicationError(Throwable e, String where)
	{
		Log.e(TAG, where, e);
		WriteLog("ErrorLog", where, getStackTrace(e));
	}

	/**
	 * Appends a timestamped entry to Logs/<logName>.txt. Never throws.
	 */
	public static void WriteLog(String logName, String title, String text)
	{
		synchronized (logLock)
		{
			FileWriter writer = null;
			try
			{
				File file = new File(GetFolder(Enumerations.AppFolderType.Logs), logName + ".txt");
				writer = new FileWriter(file, true);
				// A format of its own: any thread may log.
				String at = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH).format(new Date());
				writer.write(at + " " + title + "\n" + text + "\n\n");
			}
			catch (Exception ex)
			{
				Log.e(TAG, "AppModel::WriteLog", ex);
			}
			finally
			{
				if (writer != null)
				{
					try
					{
						writer.close();
					}
					catch (IOException ex)
					{
						Log.e(TAG, "AppModel::WriteLog", ex);
					}
				}
			}
		}
	}

	// ---------------------------------------------------------------- folders

	/**
	 * App is the app's base folder (external files dir, else the internal one); the others are
	 * its sub-folders. Each is created when missing.
	 */
	private static File GetFolder(Enumerations.AppFolderType folderType)
	{
		File base = Object.context.getExternalFilesDir(null);
		if (base == null) base = Object.context.getFilesDir();

		File folder = folderType == Enumerations.AppFolderType.App ? base : new File(base, folderType.name());
		if (!folder.exists()) folder.mkdirs();
		return folder;
	}

	public static File GetImageFilePath(String imageId)
	{
		return new File(GetFolder(Enumerations.AppFolderType.Images), imageId);
	}

	// ---------------------------------------------------------------- conversions

	/**
	 * The returned list is a mutable ArrayList.
	 */
	public static <T> List<T> JsonToArrayList(String json, Class<T[]> clazz)
	{
		T[] array = new Gson().fromJson(json, clazz);
		return new ArrayList<T>(Arrays.asList(array));
	}

	public static Bitmap ConvertBase64StringToBitmap(String s)
	{
		byte[] bytes = Base64.decode(s, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * PNG at quality 100, encoded without line breaks.
	 */
	public static String ConvertBitmapToBase64String(Bitmap b)
	{
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
	}

	public static boolean TryParseDate(String s, SimpleDateFormat f, AtomicReference<Date> out)
	{
		try
		{
			out.set(f.parse(s));
			return true;
		}
		catch (ParseException e)
		{
			return false;
		}
	}

	/**
	 * Month is 1-based (1 = January); the time is midnight.
	 */
	public static Calendar GetCalendar(int day, int month, int year)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month - 1, day);
		return calendar;
	}

	/**
	 * E.g. "05-Mar-2024 02:30 PM".
	 */
	public static String GetFormattedDateTime(Date d)
	{
		return new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH).format(d);
	}

	// ---------------------------------------------------------------- background loop

	/**
	 * Starts the loop thread once; every second it runs OnEverySecond and, while a user is logged
	 * in, the history poll, the location upload and the searched user's location poll.
	 */
	public void Start()
	{
		if (loopThread != null) return;
		isRunning = true;
		loopThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				while (isRunning)
				{
					try
					{
						App.Object.OnEverySecond();
					}
					catch (Exception e)
					{
						ApplicationError(e, "AppModel::OnEverySecond");
					}

					if (App.Current != null && App.Current.ID > 0)
					{
						try
						{
							PollHistory();
						}
						catch (Exception e)
						{
							ApplicationError(e, "AppModel::PollHistory");
						}

						try
						{
							if (App.Current.IsLocationSharingOn) SendLocation();
						}
						catch (Exception e)
						{
							ApplicationError(e, "AppModel::SendLocation");
						}

						try
						{
							PollSearchedUser();
						}
						catch (Exception e)
						{
							ApplicationError(e, "AppModel::PollSearchedUser");
						}
					}

					try
					{
						Thread.sleep(1000);
					}
					catch (InterruptedException e)
					{
						// Stop interrupts the sleep; the flag ends the loop.
					}
				}
			}
		}, "AppModelLoop");
		loopThread.setDaemon(true);
		loopThread.start();
	}

	/**
	 * Ends the loop and runs every OnDestroyAppMethods runnable.
	 */
	public void Stop()
	{
		isRunning = false;
		if (loopThread != null)
		{
			loopThread.interrupt();
			loopThread = null;
		}
		for (Runnable method : OnDestroyAppMethods)
		{
			try
			{
				method.run();
			}
			catch (Exception e)
			{
				ApplicationError(e, "AppModel::Stop");
			}
		}
	}

	/**
	 * Asks only while both list pages have a view: their Process drops items otherwise, and the
	 * advanced Max IDs would skip them.
	 */
	private void PollHistory()
	{
		final App app = App.Object;
		final User user = App.Current;
		final HistoryFragment historyFrag = app.historyFrag;
		final StalkerFragment stalkerFrag = app.stalkerFrag;
		if (historyFrag == null || stalkerFrag == null || historyFrag.getView() == null || stalkerFrag.getView() == null) return;

		Communicator.GetHistory(user.Mobile, MaxHistoryID, MaxStalkerID, MaxUnlockStalkerID, new Communicator.IServerResponse()
		{
			@Override
			@SuppressWarnings("unchecked")
			public void onCompleted(boolean success, String message, Object... data)
			{
				if (!success || data == null || data.length == 0 || data[0] == null) return;
				List<HistoryItem> items = (List<HistoryItem>) data[0];
				if (items.isEmpty()) return;
				// An answer for a user who is no longer the current one is dropped.
				if (App.Current != user) return;

				final List<HistoryItem> history = HistoryItem.GetItemsByType(items, HistoryItem.ItemType.HISTORY);
				final List<HistoryItem> stalkers = HistoryItem.GetItemsByType(items, HistoryItem.ItemType.STALKER);
				final List<HistoryItem> unlocks = HistoryItem.GetItemsByType(items, HistoryItem.ItemType.UNLOCK);

				// Advanced here, so the next poll does not fetch these again.
				MaxHistoryID = HistoryItem.GetMaxID(history, MaxHistoryID);
				MaxStalkerID = HistoryItem.GetMaxID(stalkers, MaxStalkerID);
				MaxUnlockStalkerID = HistoryItem.GetMaxID(unlocks, MaxUnlockStalkerID);

				app.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							if (App.Current != user) return;
							// Empty lists are skipped: Process scrolls its list to the top.
							if (!history.isEmpty()) historyFrag.Process(history);

							if (!stalkers.isEmpty() || !unlocks.isEmpty())
							{
								LinkedList<HistoryItem> merged = HistoryItem.ReplaceStalkerByUnlock(stalkers, unlocks);
								List<HistoryItem> needInsert = new ArrayList<HistoryItem>();
								List<HistoryItem> needUpdate = new ArrayList<HistoryItem>();
								HistoryItem.FetchUpdateInsert(STALKER, merged, needInsert, needUpdate);
								stalkerFrag.Process(needInsert, needUpdate);
							}
						}
						catch (Exception e)
						{
							ApplicationError(e, "AppModel::PollHistory");
						}
					}
				});
			}
		});
	}

	/**
	 * Sends the device's last known location (GPS, else network), if there is one.
	 */
	private void SendLocation()
	{
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		try
		{
			location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		catch (SecurityException e)
		{
			// No location permission.
			Log.w(TAG, "AppModel::SendLocation: " + e.getMessage());
		}
		if (location == null) return;

		Communicator.UpdateLocation(App.Current.Mobile, location.getLatitude(), location.getLongitude(), new Communicator.IServerResponse()
		{
			@Override
			public void onCompleted(boolean success, String message, Object... data)
			{
				// Failures are logged by Communicator; the next second tries again.
			}
		});
	}

	/**
	 * Polls the searched user's location and hands a returned user to the search page.
	 */
	private void PollSearchedUser()
	{
		final App app = App.Object;
		final SearchFragment searchFrag = app.searchFrag;
		if (searchFrag == null) return;
		User searchedUser = searchFrag.SearchedUser;
		if (searchedUser == null) return;

		Communicator.GetUserLocationUpdates(App.Current.Mobile, searchedUser.Mobile, new Communicator.IServerResponse()
		{
			@Override
			public void onCompleted(boolean success, String message, Object... data)
			{
				if (!success || data == null || data.length == 0 || data[0] == null) return;
				final User update = (User) data[0];
				app.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							searchFrag.ProcessUpdate(update);
						}
						catch (Exception e)
						{
							ApplicationError(e, "AppModel::PollSearchedUser");
						}
					}
				});
			}
		});
	}
}
