/*
 * Speaks text through Android text-to-speech and creates the engine on the first Say call. At most
 * one prompt waits in Pending. A prompt that arrives while the engine is speaking takes that slot,
 * and so does the first prompt while the engine starts up. SayPending speaks the waiting prompt
 * once the engine finishes initializing or when an utterance callback fires. The callback type is
 * chosen by API level.
 */
package common;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;
import java.util.Locale;

public class Announcer
{
	/**
	 * Each speak call drops whatever is still queued.
	 */
	final int QUEUE_MODE = TextToSpeech.QUEUE_FLUSH;
	
	TextToSpeech txt2Speech=null;
	public int MY_DATA_CHECK_CODE = 333;
	/**
	 * Holds at most one waiting prompt. A later Say overwrites it, so only the newest waiting
	 * prompt is ever spoken.
	 */
	String Pending=null;
	/**
	 * Speak parameters with an utterance id: the engine reports progress only for such utterances.
	 */
	final HashMap<String, String> SPEAK_PARAMS=new HashMap<String, String>();
	{
		SPEAK_PARAMS.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "Announcer");
	}
	

	
	/**
	 * Does nothing when Pending is null and clears it after speaking, so repeated callbacks do not
	 * repeat the prompt.
	 */
	private void SayPending()
	{
		if(Pending!=null)
		{
			txt2Speech.speak(Pending,QUEUE_MODE,SPEAK_PARAMS);
			Pending=null;
		}
	}
	
	public void Say(final String prompt) 
	{
		if(txt2Speech==null)
		{
			Pending=prompt;
			// App.Object must already be set, because it is the context that binds the engine.
			txt2Speech = new TextToSpeech(App.Object, new TextToSpeech.OnInitListener() 
			{
				@Override
				public void onInit(int status) 
				{
					if (status == TextToSpeech.ERROR)
					{
						// Engine unavailable: ask the system to check the TTS data
					    Intent checkIntent = new Intent();
					    checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
					    // The request goes out with MY_DATA_CHECK_CODE (333). The first prompt
					    // stays in Pending, because SayPending only runs on a successful init.
					    App.Object.startActivityForResult(checkIntent, MY_DATA_CHECK_CODE);
					} 
					else {
						// The language can be set only once the engine is bound.
						txt2Speech.setLanguage(Locale.US);
						SayPending();
					}
				}
			}); 
			
			txt2Speech.setPitch(1f);  
			txt2Speech.setSpeechRate(1f);
			
			// API 14 and below use the older completion listener. Newer levels use
			// UtteranceProgressListener, which reports start, error and done.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				ActiveOldEvent();
			else
				ActiveEvent();
		}
		else if(! txt2Speech.isSpeaking() )
		{
			txt2Speech.speak(prompt, QUEUE_MODE, SPEAK_PARAMS);
		}
		else
		{
			// The engine is busy, so the prompt waits for the next utterance callback.
			Pending=prompt;
		}
	}
	
	private void ActiveOldEvent()
	{
		txt2Speech.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() 
    	{
    		@Override
    		public void onUtteranceCompleted(String utteranceId) 
    		{
    			SayPending();
    		}
    	});
	}
    
	@SuppressLint("NewApi")
	private void ActiveEvent()
	{
		txt2Speech.setOnUtteranceProgressListener(new UtteranceProgressListener()
		{
            @Override
            public void onStart(String utteranceId) 
            {
            	SayPending();
            }

            @Override
            public void onError(String utteranceId) 
            {
            	SayPending();
            }

            @Override
            public void onDone(String utteranceId) 
            {
            	SayPending();
            }
        });
	}
	
	/**
	 * Stops current speech only. The engine is kept and Pending is not cleared.
	 */
	public void Cancel()
	{
		if(txt2Speech!=null)
		{
			txt2Speech.stop();
		}
	}
	
}
