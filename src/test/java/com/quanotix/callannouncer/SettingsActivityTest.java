/*
 * Robolectric tests that open Settings_activity through the package's launch intent and drive its
 * views, dialogs, seek bars and text-to-speech check. They then read the stored preferences, the
 * music volume, toasts and started activities. launch checks that the launcher entry resolves to
 * Settings_activity. clickForDialog clicks a view and returns the newest dialog. ttsCheck answers
 * the ACTION_CHECK_TTS_DATA request made on open. release moves a seek bar and then fires
 * onStopTrackingTouch, the point at which the screen saves. Robolectric resets preferences between
 * tests, so any value not written first shows the screen's default.
 */
package com.quanotix.callannouncer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The settings screen as the launcher opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	AudioManager audio = app.getSystemService(AudioManager.class);

	private ActivityController<Settings_activity> launch() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Fails at once if the manifest's launcher entry names a different activity.
		assertEquals(Settings_activity.class.getName(), launch.getComponent().getClassName());
		// setup takes the activity through create, start and resume, so effects of resume, such as
		// the volume change, are already in place.
		return Robolectric.buildActivity(Settings_activity.class, launch).setup();
	}

	private Settings_activity open() {
		return launch().get();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static Dialog clickForDialog(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Returns the most recently shown dialog, which the click is expected to have opened.
		return ShadowDialog.getLatestDialog();
	}

	/** Answers the text-to-speech check that the screen asks for when it opens. */
	private static void ttsCheck(Activity activity, int result) {
		// The next activity started for result is taken off the queue, and its action confirms
		// that it is the TTS check.
		IntentForResult check = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.getAction());
		// Delivers the result to the activity's onActivityResult with result as the result code,
		// for example CHECK_VOICE_DATA_PASS.
		shadowOf(activity).receiveResult(check.intent, result, null);
	}

	/** The pitch or rate that the engine will use, in hundredths. */
	private static int engineParam(String key) {
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// mParams is the engine's private Bundle. In the tests below, each value is twice the
		// stored setting: slider 25 gives a rate of 50.
		return ((Bundle) ReflectionHelpers.getField(tts, "mParams")).getInt(key);
	}

	private static void release(SeekBar bar, int progress) {
		bar.setProgress(progress);
		// setProgress alone only reports a progress change. onStopTrackingTouch is called by hand
		// to stand in for lifting the finger, which is when the values are saved.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}

	@Test
	public void openShowsStoredValuesOrDefaultsAndLendsTheVolumeWhileVisible() {
		// Only these two keys are stored, so every other view on the screen shows its default.
		prefs.edit().putBoolean(Constants.call_InAnn, false).putInt(Constants.pitch_Ann, 40).commit();
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		ActivityController<Settings_activity> controller = launch();
		Settings_activity a = controller.get();
		assertFalse(((ToggleButton) a.findViewById(R.id.incomingAnn_tb)).isChecked());
		assertTrue(((ToggleButton) a.findViewById(R.id.shake_tb)).isChecked());
		assertFalse(((ToggleButton) a.findViewById(R.id.smsAppendAnn_tb)).isChecked());
		assertEquals(40, ((SeekBar) a.findViewById(R.id.pitch_seekbar)).getProgress());
		assertEquals("40", text(a, R.id.pitch_tv));
		assertEquals("83", text(a, R.id.readingspeed_tv));
		assertEquals("5", text(a, R.id.repeatcall_tv2));
		assertEquals("1", text(a, R.id.repeatsms_tv2));
		assertEquals(Constants.CALLING, text(a, R.id.startwithCall_tv));
		assertEquals(Constants.SMSFROM, text(a, R.id.startwithSMS_tv));
		assertEquals(app.getString(R.string.ringtoneandann), text(a, R.id.silentRingtone_tv));
		// While the screen is resumed, it raises music to the stream's maximum and puts the slider
		// there. Pausing gives back the 3 set before launch.
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		assertEquals(max, ((SeekBar) a.findViewById(R.id.announcervolume_seekbar)).getProgress());
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		controller.pause();
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void togglesSaveTheirKeys() {
		Settings_activity a = open();
		int[] ids = { R.id.incomingAnn_tb, R.id.smsAnn_tb, R.id.smsAppendAnn_tb, R.id.startwithCall_tb,
				R.id.startwithSMS_tb, R.id.shake_tb, R.id.silentRingtone_tg };
		String[] keys = { Constants.call_InAnn, Constants.sms_InAnn, Constants.appendSms_InAnn,
				Constants.startCall_InAnn, Constants.startSms_InAnn, Constants.shakeToSlient,
				Constants.silentTone_Ann };
		for (int i = 0; i < ids.length; i++) {
			ToggleButton toggle = a.findViewById(ids[i]);
			toggle.performClick();
			// The default passed to getBoolean is the opposite of the button's state, so the
			// assert passes only if the click stored the key. keys[i] names the failing key in the
			// message.
			assertEquals(keys[i], toggle.isChecked(), prefs.getBoolean(keys[i], !toggle.isChecked()));
		}
		// After the silent-ringtone toggle is clicked, its label switches from ringtoneandann to
		// ringenable.
		assertEquals(app.getString(R.string.ringenable), text(a, R.id.silentRingtone_tv));
	}

	@Test
	public void repeatDialogsStoreOnlyPositiveCounts() {
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		ActivityController<Settings_activity> controller = launch();
		Settings_activity a = controller.get();
		Dialog dialog = clickForDialog(a, R.id.repeatcall_tv2);
		EditText count = dialog.findViewById(R.id.repeatedit_tv);
		assertEquals("5", count.getText().toString());
		count.setText("");
		dialog.findViewById(R.id.save_btn).performClick();
		assertEquals("Please enter!", ShadowToast.getTextOfLatestToast());
		count.setText("0");
		dialog.findViewById(R.id.save_btn).performClick();
		assertEquals("Should be greater than 0", ShadowToast.getTextOfLatestToast());
		// 99999999999 exceeds the int maximum of 2147483647, and it is refused with the same
		// message as 0. All three bad entries leave the dialog open.
		count.setText("99999999999");
		dialog.findViewById(R.id.save_btn).performClick();
		assertEquals("Should be greater than 0", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		count.setText("3");
		dialog.findViewById(R.id.save_btn).performClick();
		// The count is stored as a string, and the label shows the new value.
		assertEquals("3", prefs.getString(Constants.repeatCall_InAnn, null));
		assertEquals("3", text(a, R.id.repeatcall_tv2));
		assertFalse(dialog.isShowing());
		controller.pause();
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		controller.resume();

		dialog = clickForDialog(a, R.id.repeatsms_tv2);
		assertEquals("1", text(dialog.getWindow().getDecorView(), R.id.repeatedit_tv));
		dialog.findViewById(R.id.cancel_btn).performClick();
		assertFalse(dialog.isShowing());
		// Cancel stores nothing, so the key is absent rather than merely equal to its default.
		assertFalse(prefs.contains(Constants.repeatSms_InAnn));
	}

	@Test
	public void phraseDialogsAreTitledByTheirToggleAndRefuseEmpty() {
		Settings_activity a = open();
		// Clicking the call toggle moves the call phrase to the end, and the dialog's title
		// becomes ENDWITH. The SMS toggle is left alone, so its dialog stays titled STARTWITH.
		a.findViewById(R.id.startwithCall_tb).performClick();
		Dialog dialog = clickForDialog(a, R.id.startwithCall_tv);
		assertEquals(Constants.ENDWITH, text(dialog.getWindow().getDecorView(), R.id.dialogTitle_tv));
		EditText phrase = dialog.findViewById(R.id.repeatedit_tv);
		phrase.setText("");
		dialog.findViewById(R.id.save_btn).performClick();
		assertEquals("Please enter!", ShadowToast.getTextOfLatestToast());
		phrase.setText("Ringing:");
		dialog.findViewById(R.id.save_btn).performClick();
		assertEquals("Ringing:", prefs.getString(Constants.startTextCall_InAnn, null));
		assertEquals("Ringing:", text(a, R.id.startwithCall_tv));

		dialog = clickForDialog(a, R.id.startwithSMS_tv);
		assertEquals(Constants.STARTWITH, text(dialog.getWindow().getDecorView(), R.id.dialogTitle_tv));
		// The SMS dialog opens prefilled with the current phrase, here the default SMSFROM.
		assertEquals(Constants.SMSFROM, text(dialog.getWindow().getDecorView(), R.id.repeatedit_tv));
	}

	@Test
	@Config(qualifiers = "ar-rEG")
	public void pitchAndSpeedSlidersSaveOnReleaseAndTuneTheEngine() {
		Settings_activity a = open();
		// The engine is created only once the check passes, so the pitch and rate are read after
		// this call.
		ttsCheck(a, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
		release(a.findViewById(R.id.pitch_seekbar), 50);
		assertEquals("50", text(a, R.id.pitch_tv));
		assertEquals(50, prefs.getInt(Constants.pitch_Ann, 0));
		// Releasing the slider at 50 stores 50 and tunes the engine to 100.
		assertEquals(100, engineParam("pitch"));
		release(a.findViewById(R.id.readingspeed_seekbar), 25);
		assertEquals("25", text(a, R.id.readingspeed_tv));
		assertEquals(25, prefs.getInt(Constants.readingSpeed_Ann, 0));
		assertEquals(50, engineParam("rate"));
	}

	@Test
	public void volumeSliderSavesOnReleaseAndSetsTheMusicVolume() {
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		ActivityController<Settings_activity> controller = launch();
		Settings_activity a = controller.get();
		release(a.findViewById(R.id.announcervolume_seekbar), 5);
		assertEquals("5", text(a, R.id.announcervolume_tv));
		assertEquals(5, prefs.getInt(Constants.announcervolume_Ann, 0));
		// The slider sets the music stream directly and stores the value. Pausing still restores
		// the 3 set before launch.
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		controller.pause();
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void ttsCheckCreatesTheEngineOrOffersTheInstall() {
		prefs.edit().putInt(Constants.readingSpeed_Ann, 60).commit();
		ActivityController<Settings_activity> controller = launch();
		ttsCheck(controller.get(), TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
		// With no stored pitch the engine gets 150. The stored speed of 60 gives 120.
		assertEquals(150, engineParam("pitch"));
		assertEquals(120, engineParam("rate"));
		controller.destroy();
		// Destroying the screen shuts its engine down.
		assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());

		Settings_activity a = open();
		// A failed check opens the Install TTS dialog.
		ttsCheck(a, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Install TTS", text(dialog.getWindow().getDecorView(), R.id.dialogTitle_tv));
		dialog.findViewById(R.id.yes_btn).performClick();
		// Yes starts the platform's TTS-data installer, and No closes the dialog.
		assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(a).getNextStartedActivity().getAction());
		dialog.findViewById(R.id.no_btn).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void tapToTestSpeaksTheTypedText() {
		Settings_activity a = open();
		a.findViewById(R.id.tapToSpeech_btn).performClick();
		// The capital E distinguishes this toast from the dialogs' "Please enter!".
		assertEquals("Please Enter!", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.taptoTest_et)).setText("Hello");
		Dialog dialog = clickForDialog(a, R.id.tapToSpeech_btn);
		// Before the check passes there is no engine, and tapping offers the install instead of
		// speaking.
		assertEquals("Install TTS", text(dialog.getWindow().getDecorView(), R.id.dialogTitle_tv));
		ttsCheck(a, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
		a.findViewById(R.id.tapToSpeech_btn).performClick();
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		assertEquals("Hello", shadowOf(tts).getLastSpokenText());
	}

	@Test
	public void resetClearsEverySettingAndReopensTheScreen() {
		Settings_activity a = open();
		prefs.edit().putString(Constants.repeatCall_InAnn, "9").commit();
		Dialog dialog = clickForDialog(a, R.id.reset_tv);
		dialog.findViewById(R.id.no_btn).performClick();
		assertFalse(dialog.isShowing());
		// No leaves every setting as it was.
		assertEquals("9", prefs.getString(Constants.repeatCall_InAnn, null));
		clickForDialog(a, R.id.reset_tv).findViewById(R.id.yes_btn).performClick();
		// Yes clears every preference, finishes the screen and starts a fresh Settings_activity.
		assertTrue(prefs.getAll().isEmpty());
		assertTrue(a.isFinishing());
		assertEquals(Settings_activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void headersExpandAndCollapseTheirSections() {
		Settings_activity a = open();
		// Pairs of header id and body id. Each body starts visible, and each header click toggles
		// it between GONE and VISIBLE.
		int[][] sections = { { R.id.incoming_tv, R.id.incomingsub_ll },
				{ R.id.smsrec_tv, R.id.smsrecsub_ll }, { R.id.announcer_tv, R.id.announcersub_ll } };
		for (int[] section : sections) {
			View body = a.findViewById(section[1]);
			a.findViewById(section[0]).performClick();
			assertEquals(View.GONE, body.getVisibility());
			a.findViewById(section[0]).performClick();
			assertEquals(View.VISIBLE, body.getVisibility());
		}
	}

	@Test
	public void howItWorksOpensItsScreen() {
		Settings_activity a = open();
		a.findViewById(R.id.howitworks_tv).performClick();
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(HowItWorks.class.getName(), started.getComponent().getClassName());
		HowItWorks screen = Robolectric.buildActivity(HowItWorks.class, started).setup().get();
		ViewGroup content = screen.findViewById(android.R.id.content);
		// The first child of the content view holds the howitworks string.
		assertEquals(app.getString(R.string.howitworks), ((TextView) content.getChildAt(0)).getText().toString());
	}

	@Test
	public void contactsOpensTheListOfThePhonesContacts() {
		// The provider has to be in place before the list screen runs its contacts query.
		FakeContacts.register();
		Settings_activity a = open();
		a.findViewById(R.id.contacts_tv).performClick();
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(Contacts_Announcer.class.getName(), started.getComponent().getClassName());
		Contacts_Announcer screen = Robolectric.buildActivity(Contacts_Announcer.class, started).setup().get();
		ListView list = screen.findViewById(R.id.contacts_lv);
		// The phone list returns Alice once, so there is one row.
		assertEquals(1, list.getCount());
		// Passing a null convertView makes getView inflate a new row.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(FakeContacts.NAME, text(row, R.id.name_tv));
		assertEquals(FakeContacts.NUMBER, text(row, R.id.number_tv));
		row.findViewById(R.id.selected_cb).performClick();
		// The check box click reached the listener and set the item's flag.
		assertTrue(((ContactsItems) list.getItemAtPosition(0)).isSelected());
	}

	@Test
	public void supportUsThanksAndShowsTheInterstitialOnceLoaded() {
		Settings_activity a = open();
		// The private interstitial is already loaded once setup ends.
		InterstitialAd ad = ReflectionHelpers.getField(a, "mInterstitial");
		assertTrue(ad.isLoaded());
		a.findViewById(R.id.supportus_tv).performClick();
		assertEquals("Thanks you for the support!", ShadowToast.getTextOfLatestToast());
		// Showing the ad on the support click leaves it no longer loaded.
		assertFalse(ad.isLoaded());
	}
}
