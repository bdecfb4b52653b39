// Stand-in for Vungle's VunglePub (an ad network not to be had): keeps the app id and the event listeners; there is no
// ad network here, so every playAd reports onAdUnavailable to each listener. A test may call the listeners itself.
package com.vungle.publisher;

import android.content.Context;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VunglePub
{
	static final String NO_AD = "No ad network is reachable, so no ad is available to play";

	private static final VunglePub instance = new VunglePub();

	final List<EventListener> listeners = new CopyOnWriteArrayList<EventListener>();
	Context context;
	String appId;

	VunglePub()
	{
	}

	public static VunglePub getInstance()
	{
		return instance;
	}

	public void init(Context context, String appId)
	{
		this.context = context.getApplicationContext();
		this.appId = appId;
	}

	// Replaces the listeners with these.
	public void setEventListeners(EventListener... eventListeners)
	{
		listeners.clear();
		listeners.addAll(Arrays.asList(eventListeners));
	}

	public void removeEventListeners(EventListener... eventListeners)
	{
		listeners.removeAll(Arrays.asList(eventListeners));
	}

	public void playAd()
	{
		playAd(new AdConfig());
	}

	public void playAd(AdConfig config)
	{
		for (EventListener l : listeners)
			l.onAdUnavailable(NO_AD);
	}

	// No ad is ever playing, so there is nothing to pause or resume.
	public void onPause()
	{
	}

	public void onResume()
	{
	}
}
