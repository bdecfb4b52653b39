// Stand-in for Vungle's EventListener (an ad network not to be had): what VunglePub reports about ads. Here only
// onAdUnavailable is ever called by it; a test may call the others itself.
package com.vungle.publisher;

public interface EventListener
{
	void onAdStart();

	void onAdUnavailable(String reason);

	void onAdEnd(boolean wasCallToActionClicked);

	void onAdPlayableChanged(boolean isAdPlayable);

	void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis);
}
