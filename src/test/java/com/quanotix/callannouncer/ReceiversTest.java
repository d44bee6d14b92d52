/*
 * Robolectric tests that send real phone-state and SMS broadcasts and let the receivers run on the
 * main looper. They then read from the shadow application which DrivingMode start or stop was
 * requested, and with what extras. setUp installs FakeContacts and makes any AsyncTask run inline,
 * so its work finishes inside the broadcast. callState drives the shadow TelephonyManager, which
 * reaches the listeners the phone-state receiver registered. Each call to announced takes one
 * started-service intent off the queue, so it returns null once nothing else was started.
 */
package com.quanotix.callannouncer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.HexFormat;

/**
 * Calls and messages as Android delivers them to the receivers.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
	/** An SMS-DELIVER PDU from 5550100 that reads "Running late". */
	static final String PDU = "00040781550501F00000622161300000000CD2BADB9D769F41EC30BD0C";
	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	@Before
	public void setUp() {
		FakeContacts.register();
		// Runnable::run executes each task on the calling thread instead of a background one.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		// sendBroadcast only queues delivery. Idling the main looper runs onReceive before the
		// test continues.
		shadowOf(getMainLooper()).idle();
	}

	/** The telephony service reports a new call state to the listeners that the receiver left. */
	private void callState(int state, String number) {
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(state, number);
		// Idling runs the listener callbacks that the state change posted to the main looper.
		shadowOf(getMainLooper()).idle();
	}

	/** The text of the announcement that was started, of the given kind, or null. */
	private String announced(int speechFrom) {
		// getNextStartedService removes the intent it returns, so each start is seen once.
		Intent started = shadowOf(app).getNextStartedService();
		if (started == null) {
			return null;
		}
		assertEquals(DrivingMode.class.getName(), started.getComponent().getClassName());
		assertEquals(speechFrom, started.getIntExtra("speechFrom", -1));
		return started.getStringExtra("contactName");
	}

	private void sms() {
		broadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { HexFormat.of().parseHex(PDU) }));
	}

	@Test
	public void ringingCallAnnouncesTheContactOrElseTheNumber() {
		// Two PHONE_STATE broadcasts come before the rings. The asserts that follow still find
		// exactly one start per ring, so repeated broadcasts do not multiply announcements.
		broadcast(new Intent("android.intent.action.PHONE_STATE"));
		broadcast(new Intent("android.intent.action.PHONE_STATE"));
		callState(TelephonyManager.CALL_STATE_RINGING, FakeContacts.NUMBER);
		// With startCall_InAnn at its default, the phrase leads: CALLING, a space, then the name
		// that the phone lookup found.
		assertEquals(Constants.CALLING + " " + FakeContacts.NAME, announced(Constants.INCOMING_RECEIVER_FLAG));
		prefs.edit().putBoolean(Constants.startCall_InAnn, false).commit();
		callState(TelephonyManager.CALL_STATE_RINGING, "9876543210");
		// With the toggle off, the phrase follows. An unknown number is announced as itself.
		assertEquals("9876543210 " + Constants.CALLING, announced(Constants.INCOMING_RECEIVER_FLAG));
		assertNull(announced(Constants.INCOMING_RECEIVER_FLAG));
	}

	@Test
	public void offHookMarksCallWaitingAndStopsSpeechUntilIdle() {
		broadcast(new Intent("android.intent.action.PHONE_STATE"));
		callState(TelephonyManager.CALL_STATE_OFFHOOK, null);
		// Answering a call marks call waiting and stops DrivingMode.
		assertTrue(prefs.getBoolean(Constants.CALL_WAITING, false));
		assertEquals(DrivingMode.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		callState(TelephonyManager.CALL_STATE_RINGING, FakeContacts.NUMBER);
		sms();
		// While off hook, neither the ring nor the SMS starts anything, because announced returns
		// the first queued start and it is null.
		assertNull(announced(Constants.INCOMING_RECEIVER_FLAG));
		callState(TelephonyManager.CALL_STATE_IDLE, null);
		// The default true makes this fail if the key were removed, so going idle stores false.
		assertEquals(false, prefs.getBoolean(Constants.CALL_WAITING, true));
	}

	@Test
	public void silentRingerOrCallToggleOffAnnouncesNothing() {
		app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
		broadcast(new Intent("android.intent.action.PHONE_STATE"));
		sms();
		callState(TelephonyManager.CALL_STATE_RINGING, FakeContacts.NUMBER);
		// announced returns the first queued start, so null means neither the SMS nor the call
		// started one under the silent ringer.
		assertNull(announced(Constants.INCOMING_RECEIVER_FLAG));
		app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		prefs.edit().putBoolean(Constants.call_InAnn, false).commit();
		broadcast(new Intent("android.intent.action.PHONE_STATE"));
		callState(TelephonyManager.CALL_STATE_RINGING, FakeContacts.NUMBER);
		assertNull(announced(Constants.INCOMING_RECEIVER_FLAG));
	}

	@Test
	public void smsAnnouncesTheSenderAndTheTextByItsToggles() {
		sms();
		// By default the SMS phrase leads, then the sender's name and " :", and the message text
		// is left out.
		assertEquals(Constants.SMSFROM + " " + FakeContacts.NAME + " :\n", announced(Constants.SMS_RECEIVER_FLAG));
		// startCall_InAnn is set true here to show that SMS order follows startSms_InAnn alone.
		prefs.edit().putBoolean(Constants.appendSms_InAnn, true).putBoolean(Constants.startSms_InAnn, false)
				.putBoolean(Constants.startCall_InAnn, true).commit();
		sms();
		// With append on and the phrase moved to the end, this reads "Alice :Running late", a
		// newline, a space and then SMSFROM.
		assertEquals(FakeContacts.NAME + " :Running late\n " + Constants.SMSFROM, announced(Constants.SMS_RECEIVER_FLAG));
		prefs.edit().putBoolean(Constants.sms_InAnn, false).commit();
		sms();
		assertNull(announced(Constants.SMS_RECEIVER_FLAG));
	}
}
