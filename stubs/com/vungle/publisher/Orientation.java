// Stand-in for Vungle's Orientation (an ad network not to be had): how an ad would be turned; no ad is ever shown.
package com.vungle.publisher;

public enum Orientation
{
	matchVideo,
	autoRotate
}
