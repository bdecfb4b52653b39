// Stand-in for Vungle's AdConfig (an ad network not to be had): keeps the settings for one play call; no ad is ever
// shown with them.
package com.vungle.publisher;

/**
 * Setters only store: VunglePub.playAd in this stub ignores the config it gets, unlike Vungle,
 * which plays its ad with these settings.
 */
public class AdConfig
{
	Orientation orientation = Orientation.autoRotate;
	boolean soundEnabled = true;
	boolean backButtonImmediatelyEnabled = false;
	String placement;
	boolean incentivized = false;
	String incentivizedCancelDialogTitle;
	String incentivizedCancelDialogBodyText;
	String incentivizedCancelDialogCloseButtonText;
	String incentivizedCancelDialogKeepWatchingButtonText;

	public void setOrientation(Orientation orientation)
	{
		this.orientation = orientation;
	}

	public void setSoundEnabled(boolean soundEnabled)
	{
		this.soundEnabled = soundEnabled;
	}

	public void setBackButtonImmediatelyEnabled(boolean enabled)
	{
		this.backButtonImmediatelyEnabled = enabled;
	}

	public void setPlacement(String placement)
	{
		this.placement = placement;
	}

	public void setIncentivized(boolean incentivized)
	{
		this.incentivized = incentivized;
	}

	public void setIncentivizedCancelDialogTitle(String title)
	{
		this.incentivizedCancelDialogTitle = title;
	}

	public void setIncentivizedCancelDialogBodyText(String bodyText)
	{
		this.incentivizedCancelDialogBodyText = bodyText;
	}

	public void setIncentivizedCancelDialogCloseButtonText(String text)
	{
		this.incentivizedCancelDialogCloseButtonText = text;
	}

	public void setIncentivizedCancelDialogKeepWatchingButtonText(String text)
	{
		this.incentivizedCancelDialogKeepWatchingButtonText = text;
	}
}
