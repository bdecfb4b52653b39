/*
 * Runs Announcer against Robolectric's TextToSpeech shadow, extended so the test sets isSpeaking
 * through a static flag. One test covers a prompt given before the engine is ready, prompts given
 * while it is busy, a prompt once it is idle, and an engine that fails to start.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.speech.tts.TextToSpeech;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Spoken prompts wait for the engine, and one waits while another is spoken. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AnnouncerTest.SpeakingTts.class)
public class AnnouncerTest extends AppHarness
{
	/** The engine's isSpeaking, set by the test. */
	@Implements(TextToSpeech.class)
	public static class SpeakingTts extends ShadowTextToSpeech
	{
		/**
		 * Static, so the test can switch it without holding the shadow instance.
		 */
		static boolean speaking;

		@Implementation
		protected boolean isSpeaking()
		{
			return speaking;
		}
	}

	@Test
	public void sayWaitsForEngineAndSpeech()
	{
		launch();
		Announcer announcer = new Announcer();
		announcer.Say("Hello");
		ShadowTextToSpeech tts = shadowOf(announcer.txt2Speech);
		// Nothing is spoken before onInit reports the engine ready.
		assertNull(tts.getLastSpokenText());
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("Hello", tts.getLastSpokenText());

		SpeakingTts.speaking = true;
		announcer.Say("Two");
		announcer.Say("Three");
		// While busy, "Two" and "Three" wait; the final list shows "Three" spoken and "Two" never,
		// so a newer waiting prompt replaces the older one.
		assertEquals("Hello", tts.getLastSpokenText());
		// The engine itself reports Hello's progress, which releases the pending prompt
		shadowOf(Looper.getMainLooper()).idle();
		SpeakingTts.speaking = false;
		announcer.Say("Four");
		assertEquals(Arrays.asList("Hello", "Three", "Four"), tts.getSpokenTextList());

		// No engine: the TTS data check is started
		Announcer other = new Announcer();
		other.Say("x");
		shadowOf(other.txt2Speech).getOnInitListener().onInit(TextToSpeech.ERROR);
		ShadowActivity.IntentForResult check = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.getAction());
		// 333 is the request code Announcer is expected to use for the data check.
		assertEquals(333, check.requestCode);
	}
}
