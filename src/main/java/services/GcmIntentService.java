package services;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.app.find_my_caller.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import common.App;
import common.AppModel;

/**
 * Runs on the IntentService worker thread for intents started by GcmBroadcastReceiver. Every
 * handled intent must reach completeWakefulIntent or the receiver's wake lock stays held.
 */
public class GcmIntentService extends IntentService {
    // Starts from the clock, so a new process does not reuse the IDs of notifications still shown.
    static int lastNotificationID = (int) System.currentTimeMillis();

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type. Since it is likely that
             * GCM will be extended in the future with new message types, just
             * ignore any message types you're not interested in, or that you
             * don't recognize.
             */ 
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                    .equals(messageType)) {

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                    .equals(messageType)) {
            } else if(GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {
                try{ 
                	// The "MSG" extra becomes both the notification text and the ticker. It may be
                	// null.
                	String MSG = extras.getString("MSG"); 
                	
                	AddNotification(MSG);

                }catch(Exception e){
            		  AppModel.ApplicationError(e, "GcmIntentService::onHandleIntent");
            	}
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

	@SuppressLint("Wakelock")
	private void AddNotification(String msg){
		PowerManager.WakeLock wakeLock = null;
		try{
			 
			Intent i = new Intent(this, App.class);
			// SINGLE_TOP sends the intent to an existing top instance instead of starting a new
			// one. The STALKER extra tells App why it was opened.
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			
			i.putExtra(App.STALKER_INTENT_KEY, "YES");

			
			// A fresh request code each time keeps a separate PendingIntent per notification,
			// rather than reusing an earlier one.
			PendingIntent pIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), i, 0);

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
		    mBuilder.setSmallIcon(R.drawable.icon_notify);		    
		    // The notification is dismissed when tapped.
		    mBuilder.setAutoCancel(true);
		    mBuilder.setContentTitle(getResources().getString(R.string.App_Name));    
		    mBuilder.setContentText(msg);	    
		    mBuilder.setContentIntent(pIntent);
		    mBuilder.setTicker(msg);
		    mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE); 
		    // White light, on 1000 ms and off 4000 ms.
		    mBuilder.setLights(0xFFFFFFFF,1000, 4000);
		    
		    Notification note = mBuilder.build();	 	   
		 
			PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
			// Keeps the CPU awake until notify returns. The finally block releases the lock on
			// every path.
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TAG");
			wakeLock.acquire();
		    
		    NotificationManager nm =(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		  	  
			// Each notification takes the next ID, so a later one never replaces an earlier one.
			nm.notify(++lastNotificationID, note);		
			
		}catch(Exception e){
			AppModel.ApplicationError(e, "GcmIntentService::AddNotification");  
		}finally{
			if(wakeLock != null && wakeLock.isHeld()){
				wakeLock.release();
			}
		}
	}
}
