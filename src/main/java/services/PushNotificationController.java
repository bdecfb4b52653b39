/*
 * Enables push delivery for this device on PubNub channels using a GCM registration ID. Start
 * creates the PubNub client and must run before either Register method, since both dereference it.
 * Each Register method first calls register(), which loads the stored ID or, if none exists,
 * starts a background GCM registration and returns, so a channel is enabled only when regId is
 * already set. The background task stores the new ID, then enables the App channel, plus the user
 * channel when App.Current has a positive ID. regId, gcm and the registering flag are shared
 * between the caller's thread and that task.
 */
package services;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pubnub.api.Callback;
import com.pubnub.api.Pubnub;
import com.pubnub.api.PubnubError;

import common.App;
import common.AppModel;
import common.MessageCtrl;

public class PushNotificationController {
    private Pubnub mPubnub;
    private String PUB_KEY = "YOUR_PUBNUB_PUBLISH_KEY";
    private String SUBS_KEY = "YOUR_PUBNUB_SUBSCRIBE_KEY";
    
    
    public void Start(){
    	mPubnub = new Pubnub(PUB_KEY, SUBS_KEY);
    	
    	// Exceptions from enabling the channel are reported through AppModel instead of reaching
    	// the caller.
    	try {
    		RegisterAppChannel();
		} catch (Exception e) {
    		AppModel.ApplicationError(e, "PushNotificationController::Start");  
		}
    }
    
    GoogleCloudMessaging gcm;
    /**
     * Request code passed to the Play Services error dialog.
     */
    int PLAY_SERVICES_RESOLUTION_REQUEST = 2221;
    /**
     * Key under which the registration ID is saved with AppModel.SaveVariable and read back on
     * later starts.
     */
    String PROPERTY_REG_ID = "DevRegIDKey";
    /**
     * Empty means no ID is known yet; the Register methods skip PubNub while it stays empty.
     */
    String regId = "";
    // True while a background registration runs, so a second call does not start another.
    volatile boolean registering = false;

    String SENDER_ID = "YOUR_GCM_SENDER_ID";
    
    /**
     * Reads the stored registration ID. If none exists, it starts background registration, unless
     * one is running, and returns at once, so the caller sees an empty regId and skips enabling its
     * channel. The background task enables the channels itself.
     */
    private void register(){
    	// Without usable Play Services, regId keeps its current value and the user only sees a
    	// dialog or toast.
    	if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(App.Object);
            try {
				// If reading the stored value throws, regId keeps its previous value, initially
				// empty.
				regId = getRegistrationId(App.Object);
			} catch (Exception e) {
				e.printStackTrace();
			}
 
            if (regId.isEmpty()) {
                if (!registering) registerInBackground();
            }else{
                Log.i("FindMyCaller", "Registration ID already exists");
            }
        } else {
        	MessageCtrl.Toast("Invalid Google Play Services");
        }
    }
    
    // Check the device to make sure it has the Google Play Services APK. If
    // it doesn't, display a dialog that allows users to download the APK from
    // the Google Play Store or enable it in the device's system settings.
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(App.Object);
        // Any non-success code returns false; the dialog only offers recovery, so this pass still
        // skips registration.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, App.Object,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
            	MessageCtrl.Toast("This device is not supported.");
            }
            return false;
        }
        return true;
    }
    
    private String getRegistrationId(Context context) throws Exception{
        String registrationId = AppModel.Object.GetVariable(PROPERTY_REG_ID);
        // Null and empty both come back as "", so callers can test with isEmpty without a null
        // check.
        if (AppModel.IsNullOrEmpty(registrationId)) {            
            return "";
        }

        return registrationId;
    }
    
    private void registerInBackground()
    {
    	// Set before the task is queued, so a register() call arriving meanwhile does not start a
    	// second registration.
    	registering = true;
    	new AsyncTask<Object, Object, Object>()
		{
            @Override
            protected String doInBackground(Object... params) {
                String msg = "";
                try {
                	if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(App.Object);
                    }
                    // Blocking network call, which is why it runs in doInBackground.
                    regId = gcm.register(SENDER_ID);
                    msg = "Device registered, registration ID: " + regId;

					// Saved so later starts read it in getRegistrationId and skip registering
					// again.
					storeRegistrationId(App.Object, regId); 

                    Log.i("FindMyCaller", "Device registered"); 
                    
                    // Runs after regId is set, so register() inside finds an ID and this call
                    // enables the channel directly.
                    RegisterAppChannel();
                    
                    // The user channel uses App.Current.Mobile, not the number an earlier
                    // RegisterUserChannel call was given.
                    if(App.Current.ID>0){
                    	RegisterUserChannel(App.Current.Mobile);
                    }
                    
                } catch (Exception ex) {
                    msg = "Error :" + ex.getMessage();
                    // If there is an error, don't just keep trying to register.

                    Log.i("FindMyCaller", msg); 
                } finally {
                    // Cleared in finally, so after a failed attempt a later register() can try
                    // again.
                    registering = false;
                }
                return msg;
            }
        }.execute(null, null, null);
        
    }
    
	private void storeRegistrationId(Context context, String regId) throws Exception {
        AppModel.Object.SaveVariable(PROPERTY_REG_ID, regId);
    }
	
	public void RegisterUserChannel(String mobile){
		register();
		if(!AppModel.IsNullOrEmpty(regId)){
			// E.g. mobile "12345" gives the channel "MOB_12345".
			final String CHANNEL  = "MOB_"+ mobile;	
			
			// The callbacks only log the result; a failed enable is not retried here.
			mPubnub.enablePushNotificationsOnChannel(
					   CHANNEL,
					   regId,
					   new Callback() {
					      public void successCallback(String channel, Object response) {
					          Log.i("FindMyCaller", "enablePushNotificationsOnChannel "+CHANNEL+" : " + response); 
					      }

					      public void errorCallback(String channel, PubnubError error) {
					          Log.i("FindMyCaller", "enablePushNotificationsOnChannel "+CHANNEL+" : " + error); 
					      }
					  }
					); 
			
		}
	}
	
	public void RegisterAppChannel(){
		register();
		if(!AppModel.IsNullOrEmpty(regId)){
			// The same "App" channel name is used on every device, unlike the per-mobile user
			// channel.
			mPubnub.enablePushNotificationsOnChannel(
					   "App",
					   regId,
					   new Callback() {
					      public void successCallback(String channel, Object response) {
					          Log.i("FindMyCaller", "enablePushNotificationsOnChannel App : " + response); 
					      }

					      public void errorCallback(String channel, PubnubError error) {
					          Log.i("FindMyCaller", "enablePushNotificationsOnChannel App : " + error); 
					      }
					  }
					); 
		}
	}
}
