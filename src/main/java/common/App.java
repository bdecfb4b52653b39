/*
 * Runs the app's single activity, in which each screen is a view in one layout. Screens are shown
 * and hidden through controlsStack, whose last element is the visible screen. onCreate publishes
 * the activity as the static Object, installs a crash logger, applies the theme and window flags,
 * and wires the views. It then starts a thread that waits two seconds and starts AppModel. Back on
 * the UI thread it starts payments and push, shows the Mobile screen and tries an auto-login
 * before hiding the splash. The activity also hosts Vungle video ads, and a fully watched ad
 * triggers a stalker unlock.
 */
package common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.find_my_caller.R;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.Orientation;
import com.vungle.publisher.VunglePub;

import java.util.ArrayList;
import java.util.Locale;

import server.Communicator;
import server.User;

import services.PushNotificationController;

public class App extends FragmentActivity
{
	/**
	 * Set in onCreate. The static helpers SetLoading, HideKeyboard and OnLogIn all go through it,
	 * so they need onCreate to have run first.
	 */
	public static App Object;
	/**
	 * OnLogIn replaces it with the logged-in user, and AutoLogin writes the stored mobile number
	 * into it.
	 */
	public static User Current=new User();
	
	public static Typeface FONT_OPENSANS_REGULAR, FONT_OPENSANS_SEMIBOLD, FONT_OPENSANS_LIGHT, weatherFont;
	public static final String STALKER_INTENT_KEY = "STALKER";
	
	public static enum MenuType {Home,Settings,Mobile,Verify,SignUp};
	public RelativeLayout rootView, splashCtrl, controlsContainer;
	public MobileCtrl mobileCtrl;
	public VerifyCtrl verifyCtrl;
	public SignUpCtrl signUpCtrl;
	public ModalCtrl modalCtrl;
	public UnlockCtrl unlockCtrl;
	public ActionsCtrl actionsCtrl;
	
	ImageView btnSettings, iv_Back;
	TextView tv_connectionLost;
	public TabsCtrl tabCtrl;
	public SettingsCtrl settingsCtrl;
	public HistoryFragment historyFrag;
	public SearchFragment searchFrag;
	public StalkerFragment stalkerFrag;
	public MapCtrl mapCtrl;
	AudioManager audioManager;

	final VunglePub vunglePub = VunglePub.getInstance();
	AlphaAnimation blinkanimation=null;
	
	/**
	 * Navigation history. Menu_Show removes a view before adding it, so each view appears at most
	 * once and the top entry is the visible screen.
	 */
	ArrayList<View> controlsStack=new ArrayList<View>();
	
	public SharedPreferences sharedPreferences; 
	boolean isAppRunningFirstTimeAfterInstallOrUpgrade = true;
	public PushNotificationController pushNot = new PushNotificationController();
	Thread.UncaughtExceptionHandler previousCrashHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Object=this;
		AppModel.Object = new AppModel(this.getApplicationContext());
		sharedPreferences = this.getSharedPreferences("AppSharedPref",Context.MODE_PRIVATE);
		Locale.setDefault(Locale.ENGLISH);
		
		// Crashes are written to the CrashLog with the thread name, then handed to the previous
		// default handler, which onDestroy puts back.
		previousCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
		// The handler is process-wide. onDestroy puts the previous one back so it does not outlive
		// this activity.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
	    {
			@Override
			public void uncaughtException(Thread thread, Throwable e)
			{
				String threadId = thread != null ? thread.getName() : "";

				String stackTrace = AppModel.getStackTrace(e);
				AppModel.WriteLog("CrashLog",threadId, stackTrace);
				if(previousCrashHandler != null) previousCrashHandler.uncaughtException(thread, e);
			}
	    });
		
		  Runnable sdkAction = new Runnable() 
	    	{
	    	    @SuppressLint("NewApi")
	    	    public void run() 
	    	    { 
	    	    	setTheme(android.R.style.Theme_Holo_NoActionBar);
	    	    }            
	    	};
	    	
	    	// The Holo theme needs Honeycomb (API 11). The call is wrapped in a Runnable carrying
	    	// the NewApi suppression, and older devices get the black no-title theme instead.
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
	    	{
	    	    sdkAction.run();
	    	}
	    	else
	    	{
	    		setTheme(android.R.style.Theme_Black_NoTitleBar);
	    	}
	    	
		
		
		// STOP SCREEN TURN OFF 
		Window mwindow = getWindow();
		mwindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		
		mwindow.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		
		
		FONT_OPENSANS_REGULAR = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
		setContentView(R.layout._main);
		
		audioManager = (AudioManager) App.Object.getSystemService(Context.AUDIO_SERVICE);
		
		rootView=(RelativeLayout) findViewById(R.id.rootView);
		btnSettings=(ImageView) findViewById(R.id.btnSettings);
		tv_connectionLost=(TextView) findViewById(R.id.tv_connectionLost);
		
		btnSettings.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				settingsCtrl.Setup();
				Menu_Show(MenuType.Settings,false);
			}
		});
		
		// IMAGE BTN BACK
		iv_Back = (ImageView) findViewById(R.id.iv_Back);
		iv_Back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Menu_Back();
			}
		});
		
		this.splashCtrl=(RelativeLayout) findViewById(R.id.splashCtrl);
		// The "Wait" tag marks the splash as owned by startup. OnEverySecond leaves the splash
		// alone until startup clears the tag.
		splashCtrl.setTag("Wait");
		
		mobileCtrl=(MobileCtrl) findViewById(R.id.mobileCtrl);
		verifyCtrl=(VerifyCtrl) findViewById(R.id.verifyCtrl);
		signUpCtrl=(SignUpCtrl) findViewById(R.id.signUpCtrl);
		settingsCtrl=(SettingsCtrl) findViewById(R.id.settingsCtrl);

		modalCtrl=(ModalCtrl) findViewById(R.id.modalCtrl);
		unlockCtrl=(UnlockCtrl) findViewById(R.id.unlockCtrl);
		actionsCtrl=(ActionsCtrl) findViewById(R.id.actionsCtrl);

		tabCtrl=(TabsCtrl) findViewById(R.id.tabCtrl);
		mapCtrl=(MapCtrl) findViewById(R.id.mapCtrl);
				
		// Detaches the map view from the layout right after lookup. The mapCtrl field still keeps
		// the reference.
		rootView.removeView(mapCtrl);

		Thread startup=new Thread(new Runnable() 
		{
			@Override
			public void run()
			{
				try 
				{
					// Keeps the splash up for two seconds before AppModel starts on this
					// background thread.
					Thread.sleep(2000);
				} 
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
				AppModel.Object.Start();
				
				// Views may only be touched on the UI thread, so the rest of startup is posted
				// there.
				runOnUiThread(new Runnable() 
				{
					public void run()
					{
						try 
						{
							PayPalUtil.Start(Object);
							
							pushNot.Start();
							
							OnEverySecond();
							// Mobile is pushed as the first screen. A successful auto-login then
							// moves on to Home through OnLogIn.
							Menu_Show(MenuType.Mobile,false);
							

							boolean hasAutoLoggedIn = AutoLogin(new Communicator.IServerResponse()
							{
								@Override
								public void onCompleted(boolean success, String messageToShow, Object... objs)
								{
									if(success) App.OnLogIn((User) objs[0]);
									
									splashCtrl.setTag(null);
									splashCtrl.setVisibility(View.GONE);
								}
							});
							
							// With no stored mobile number no callback will arrive, so the splash
							// is hidden here. Otherwise the login callback hides it.
							if(!hasAutoLoggedIn)
							{
								splashCtrl.setTag(null);
								splashCtrl.setVisibility(View.GONE);
							}
						} 
						catch (Exception e) 
						{
							AppModel.ApplicationError(e, "App:ApplicationStartup");
						}
						
					}
				});	
			}
		});
		
		startup.start();
		
		// Initialize Vungle SDK
		final String app_id = "YOUR_VUNGLE_APP_ID";
	    vunglePub.init(this, app_id);
	    
	    // Set the Event Listeners
	    vunglePub.setEventListeners(vungleDefaultListener);
	}

	public void StartAd()
	{
	    this.vunglePub.playAd();
	}
	
private void PlayAdOptions() 
	{
	    String placement = "StoreFront"; // Must match a placement ID configured in your Vungle Dashboard
	    AdConfig overrideConfig = new AdConfig(); // Use global config as defaults
	    overrideConfig.setOrientation(Orientation.matchVideo); // Auto landscape for landscape videos; auto portrait for portrait videos
	    overrideConfig.setSoundEnabled(false); // Override Sound enabled just for this play call
	    overrideConfig.setBackButtonImmediatelyEnabled(false); // Do not allow back button to immediately close the ad
	    overrideConfig.setPlacement(placement);
	    vunglePub.playAd(overrideConfig);
	}

private void PlayAdIncentivized() 
	{
	    AdConfig overrideConfig = new AdConfig();
	    overrideConfig.setIncentivized(true); // Must explicitly set this to have true to show an incentivized ad
	    overrideConfig.setIncentivizedCancelDialogTitle("Careful!");
	    overrideConfig.setIncentivizedCancelDialogBodyText("If the video isn't completed you won't get unlock information! Are you sure you want to close early?");
	    overrideConfig.setIncentivizedCancelDialogCloseButtonText("Close");
	    overrideConfig.setIncentivizedCancelDialogKeepWatchingButtonText("Keep Watching");
	    vunglePub.playAd(overrideConfig);
	}
	
	
	 // Default EventListener for the Vungle SDK instance
	 private final EventListener vungleDefaultListener = new EventListener()
	 {
		 // Set by onVideoView, reset by onAdStart and read in onAdEnd. It is volatile so a value
		 // written by one callback thread is seen by another.
		 private volatile boolean videoCompleted = false;

		 @Override
	     public void onAdStart() 
	     {
	        // Called before playing an ad
	    	 videoCompleted = false;
	     }

	     @Override
	     public void onAdUnavailable(String reason)
	     {
	        // Called when VunglePub.playAd() was called but no ad is available to play.
	    	 MessageCtrl.Toast("Video not available at the moment, please try invite method to unlock");
	     }

	     @Override
	     public void onAdEnd(boolean wasCallToActionClicked)
	     {
	    	// Called when the user leaves the ad and control is returned to your application
	    	 
	    	 if (videoCompleted)
	    	 {
	    		 // Cleared before the unlock, so a later onAdEnd with no new completed view grants
	    		 // nothing.
	    		 videoCompleted = false;
	    		 PayPalUtil.DoDirectStalkerUnlock("UnLockByVideo","Thank you for watching video, The stalker will be unlock soon");
	    	 }
	     }
	     
	     @Override
	     public void onAdPlayableChanged(boolean isAdPlayable) 
	     {
	        // Called when the ad's playability changes
	     }

	     @Override
	     @Deprecated
	     public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) 
	     {
	    	 // True only when the video was watched to the end. A partial view leaves it false and
	    	 // onAdEnd grants no unlock.
	    	 videoCompleted = isCompletedView;
	     }
	 };
	
	
	
	 @Override
	 protected void onNewIntent(Intent intent)
	 {
		 CheckComingFromIntent(intent);
		 super.onNewIntent(intent);
	 }
	 private void CheckComingFromIntent (Intent intent) 
	 {
		  // Any non-empty STALKER extra selects the stalker tab and scrolls it to the top. The
		  // extra's value is not otherwise used.
		  if (intent.getExtras() != null && ! AppModel.IsNullOrEmpty(intent.getExtras().getString(STALKER_INTENT_KEY)))
		  {
			   tabCtrl.SelectTab(stalkerFrag);
			   stalkerFrag.ScrollToFirst();
		  }
	 }
	
	/**
	 * Returns true only when a mobile number is stored under "MobKey" and a login request was
	 * sent. The response then runs later on the UI thread. It is called with true only when the
	 * server reports success with non-null objects. A failure is forwarded only when it carries a
	 * non-empty message. The loading overlay is hidden in every case.
	 */
	public boolean AutoLogin(final Communicator.IServerResponse response)
	{
		boolean isAttempting=false;
		String mobile = AppModel.Object.GetVariable("MobKey");
		if(!AppModel.IsNullOrEmpty(mobile))
		{
			Current.Mobile=mobile;
			
			Communicator.LoginUser(Current.Mobile, new Communicator.IServerResponse()
			{
				@Override
				public void onCompleted(final boolean success,final String messageToShow,final Object... objs)
				{
					App.Object.runOnUiThread(new Runnable() 
					{
						public void run()
						{
							try 
							{
								if(success && objs!=null)
								{
									response.onCompleted(true, null, objs);
								}
								else if(!AppModel.IsNullOrEmpty(messageToShow))
								{
									response.onCompleted(false, messageToShow, objs);
								}
							}
							catch (Exception e)
							{
								AppModel.ApplicationError(e, "Response::LoginUser");
							}
							finally
							{
								SetLoading(false);
							}
						}
					});
				}
			});
			isAttempting=true;
		}
		else isAttempting=false;
		return isAttempting;
	}
	
	/**
	 * Resets the max IDs to 0 and clears the history and stalker lists, so nothing from an earlier
	 * session remains. It then shows Home on the search tab, registers the user's push channel by
	 * mobile number and rechecks the launch intent for the stalker extra.
	 */
	public static void OnLogIn(final User user)
	{
		Current=user;
		
		AppModel.MaxHistoryID=0;
		AppModel.MaxStalkerID=0;
		AppModel.MaxUnlockStalkerID=0;		
		
		AppModel.HISTORY.clear();
		AppModel.STALKER.clear();
		
		App.Object.tabCtrl.SelectTab(App.Object.searchFrag);
				
		Object.Menu_Show(MenuType.Home,false);
		
		Object.pushNot.RegisterUserChannel(user.Mobile);
		
		Object.CheckComingFromIntent(Object.getIntent());
	}

	public void Menu_Show(MenuType menuType,Boolean replaceCurrentControl)
	{
		Menu_Show_Internal(menuType,replaceCurrentControl,false);
	}
	/**
	 * Forward moves hide the top view, dropping it when replaceCurrentControl is set, then move
	 * the target to the top. Back moves pop the top view and leave the target where it is.
	 * Example: with [Mobile, Settings], Menu_Show(Verify, true) hides and removes Settings, giving
	 * [Mobile, Verify]. Menu_Back then pops Verify and shows Mobile again.
	 */
	private void Menu_Show_Internal(MenuType menuType,Boolean replaceCurrentControl, Boolean isBackOperation)
	{
		if(! isBackOperation) HideCurrentControl(replaceCurrentControl);
		else GoBack();
		
		View currentControl=null;
		switch(menuType)
		{
		
			case Home:
					currentControl=tabCtrl;
			break;

			case Settings:
					currentControl=settingsCtrl;
			break;
			case Mobile:
					currentControl=mobileCtrl;
			break;
			case Verify:
					currentControl=verifyCtrl;
			break;
			case SignUp:
					currentControl=signUpCtrl;
			break;
		}	
		if(currentControl != null)
		{
			// The back arrow is hidden only on Home.
			iv_Back.setVisibility(menuType == MenuType.Home ? View.GONE : View.VISIBLE);
			currentControl.setVisibility(View.VISIBLE);
			// Menu_Back and Menu_Current read the screen type back from this tag.
			currentControl.setTag(menuType);
			if(! isBackOperation)
			{
				// Removing before adding moves a view that is already stacked to the top instead
				// of duplicating it.
				controlsStack.remove(currentControl);
				controlsStack.add(currentControl);
			}
		}
	}
	
	/**
	 * Swaps a stacked view for another at the same index, so the back order is kept. A null ctrl
	 * just removes the entry, and an unstacked view is ignored.
	 */
	public void ReplaceCtrlExistence(View ctrlToReplace, View ctrl)
	{
		int indx = controlsStack.indexOf(ctrlToReplace);
		if (indx > -1)
		{
			controlsStack.remove(indx);
			if (ctrl != null) controlsStack.add(indx, ctrl);
		}
	}
	
	public static void HideKeyboard()
	{
		View view = Object.getCurrentFocus();
	    if (view != null)
	    {  
	        InputMethodManager imm = (InputMethodManager) Object.getSystemService(INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	    }
	}
	/**
	 * Needs at least two entries. With one entry or none, nothing happens. Otherwise it re-shows
	 * the view below the top, using its stored MenuType, as a back move.
	 */
	public void Menu_Back()
	{
		if(controlsStack.size()>1)
		{
			View backView= controlsStack.get(controlsStack.size() - 2);
			MenuType menuType= (MenuType) backView.getTag();
			
			Menu_Show_Internal(menuType,false,true);
		}			
	}
	private void GoBack()
	{
		if(controlsStack.size()>1)
		{
			HideCurrentControl(false);
			controlsStack.remove(controlsStack.size() - 1);
		}			
	}
	
	/**
	 * Hides the top view and returns it, or returns null on an empty stack. replaceCurrentControl
	 * is unboxed, so it must not be null.
	 */
	private View HideCurrentControl(Boolean replaceCurrentControl)
	{
		View view=null;
		if(controlsStack.size()>0)
		{
			view=controlsStack.get(controlsStack.size() - 1);
		}
		if(view!=null) 
		{
			view.setVisibility(View.GONE);
			if(replaceCurrentControl) controlsStack.remove(view);
		}
		return view;
	}
	
	/**
	 * Gives Home on an empty stack, otherwise the MenuType tag of the top view.
	 */
	public MenuType Menu_Current()
	{
		MenuType tag=MenuType.Home;
		if(controlsStack.size()>0)
	{
			View currentView=controlsStack.get(controlsStack.size() - 1);
			tag= (MenuType) currentView.getTag();
		}
		return tag;
	}
	
	/**
	 * Gives false on an empty stack even for Home, unlike Menu_Current.
	 */
	public boolean IsVisible(MenuType menuType)
	{
		boolean isVisible=false;
		if(controlsStack.size()>0)
		{
			isVisible=(Menu_Current()==menuType);
		}
		return isVisible;
	}
	
	/**
	 * Posts a single connectivity check. While the splash tag is null, being offline shows the
	 * splash with the connection-lost text, and being online hides both.
	 */
	public void OnEverySecond()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if(splashCtrl.getTag()==null)
				{
					boolean isOn = AppModel.Object.IsNetworkAvailable(false);
					if(!isOn)
					{
						tv_connectionLost.setVisibility(View.VISIBLE);
						splashCtrl.setVisibility(View.VISIBLE);
					}
					else
					{
						tv_connectionLost.setVisibility(View.GONE);
						splashCtrl.setVisibility(View.GONE);
					}
				}
			}
		});
	}
	
	@Override
	public void onBackPressed()
	{
		// Back is ignored while the modal, unlock or actions overlay is visible. On Home it sends
		// the user to the launcher instead of finishing the activity.
		if (modalCtrl.getVisibility() != View.VISIBLE && unlockCtrl.getVisibility() != View.VISIBLE && actionsCtrl.getVisibility() != View.VISIBLE)
		{
			if (Menu_Current() == MenuType.Home)
				ShowHomeScreen();
			else
				Menu_Back();
		}
	}
	private void ShowHomeScreen()
	{
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		// The home intent is started in its own task, which leaves this activity in the
		// background.
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startMain);
	}
	
	@Override
	protected void onDestroy()
	{
		AppModel.Object.Stop();
		PayPalUtil.Stop(this);
		
		vunglePub.removeEventListeners(vungleDefaultListener);
		Thread.setDefaultUncaughtExceptionHandler(previousCrashHandler);
		
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		vunglePub.onPause();
		
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		vunglePub.onResume();
		
		super.onResume();
	}
	
	/**
	 * Posts to the UI thread, so it can be called from any thread, including server callbacks.
	 */
	public static void SetLoading(final boolean show)
	{
		App.Object.runOnUiThread(new Runnable() 
		{
			@Override
			public void run()
			{
				 App.Object.modalCtrl.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Other results are dropped, so OnPaymentResult only ever receives RESULT_OK.
		if (resultCode == RESULT_OK)
		{
			// The two picture request codes are checked in this order, and the first match handles
			// the result.
			if (requestCode == SettingsCtrl.SELECT_PICTURE)
			{
				Object.settingsCtrl.OnPictureSelect(data);
			}
			else if (requestCode == SignUpCtrl.SELECT_PICTURE)
			{
				Object.signUpCtrl.OnPictureSelect(data);
			}
			else if (requestCode == PayPalUtil.REQUEST_CODE_PAYMENT)
			{
				PayPalUtil.OnPaymentResult(resultCode, data);
			}
		}
	}
	
}
