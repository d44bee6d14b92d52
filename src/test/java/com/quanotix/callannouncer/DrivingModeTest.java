/*
 * Robolectric tests that start DrivingMode with the same extras the receivers send, speechFrom and
 * contactName. Each test then checks what the service's static TextToSpeech engine spoke, the
 * music volume and ringer mode it set, and whether it stopped itself. announce builds, creates and
 * starts the service, then calls the engine's init listener with SUCCESS by hand so that the
 * service goes on to speak. Preferences and the audio service belong to the shared test
 * application, so each test writes the keys it depends on before announcing.
 */
package com.quanotix.callannouncer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Locale;

/**
 * The announcement service as the receivers start it.
 */
@RunWith(RobolectricTestRunner.class)
public class DrivingModeTest {
	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	AudioManager audio = app.getSystemService(AudioManager.class);

	@Before
	public void setUp() {
		// Registers Locale.US as available in the shadow engine, so that language queries for it
		// report support.
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
	}

	/** Starts the service and lets its engine come up, so that it speaks. */
	private ServiceController<DrivingMode> announce(int speechFrom, String text) {
		Intent intent = new Intent(app, DrivingMode.class).putExtra("speechFrom", speechFrom)
				.putExtra("contactName", text);
		// startCommand passes flags 0 and startId 1.
		ServiceController<DrivingMode> service = Robolectric.buildService(DrivingMode.class, intent).create()
				.startCommand(0, 1);
		shadowOf(engine()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return service;
	}

	private static TextToSpeech engine() {
		// The engine sits in DrivingMode's static field myTts and is read by reflection. It is the
		// engine of the most recently created service.
		return ReflectionHelpers.getStaticField(DrivingMode.class, "myTts");
	}

	@Test
	@Config(qualifiers = "ar-rEG")
	public void speaksNumbersDigitByDigitTheSetTimesThenStopsAndGivesTheVolumeBack() {
		// The repeat count is stored as a string. Volume 4, pitch 50 and a silenced ringer are
		// what the asserts below expect the service to apply.
		prefs.edit().putString(Constants.repeatCall_InAnn, "2").putInt(Constants.announcervolume_Ann, 4)
				.putInt(Constants.pitch_Ann, 50).putBoolean(Constants.silentTone_Ann, true).commit();
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
		ServiceController<DrivingMode> service = announce(Constants.INCOMING_RECEIVER_FLAG, "Call from 9876543210");
		// Before speaking, the music stream is raised to the stored announcer volume and the
		// ringer is silenced.
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		Bundle engineParams = ReflectionHelpers.getField(engine(), "mParams");
		// mParams holds the engine's values in hundredths. Stored pitch 50 reaches the engine as
		// 100.
		assertEquals(100, engineParams.getInt("pitch"));
		assertEquals(170, engineParams.getInt("rate"));
		shadowOf(getMainLooper()).idle();
		// Digits are spaced so that 9876543210 is read digit by digit, and every utterance ends
		// with a space. A repeat count of "2" gives two equal utterances, after which the service
		// stops itself.
		String spoken = "Call from 9 8 7 6 5 4 3 2 1 0 ";
		assertEquals(Arrays.asList(spoken, spoken), shadowOf(engine()).getSpokenTextList());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		// Destroying the service restores the volume 9 and the normal ringer it found when it
		// started.
		assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		// A sticky restart brings no intent, so there is nothing to say.
		service = Robolectric.buildService(DrivingMode.class).create();
		// A restart passes a null intent, here with startId 2.
		service.get().onStartCommand(null, 0, 2);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void messageIsSpokenOnceByDefault() {
		// With no repeat count stored, a message is spoken once.
		ServiceController<DrivingMode> service = announce(Constants.SMS_RECEIVER_FLAG, "Alice");
		shadowOf(getMainLooper()).idle();
		// A name without digits is spoken as given, plus the trailing space.
		assertEquals(Arrays.asList("Alice "), shadowOf(engine()).getSpokenTextList());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void shakeStopsTheSpeechOnlyWhenShakeToSilenceIsOn() {
		SensorManager sensors = app.getSystemService(SensorManager.class);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// Adds an accelerometer to the shadow SensorManager so that the service finds one to
		// register for.
		shadowOf(sensors).addSensor(accelerometer);
		float g = SensorManager.GRAVITY_EARTH;

		// With shake-to-silence off, even the strong reading below leaves the service running.
		prefs.edit().putBoolean(Constants.shakeToSlient, false).commit();
		ServiceController<DrivingMode> service = announce(Constants.INCOMING_RECEIVER_FLAG, "Alice");
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { 3 * g, 0, g }).build());
		assertFalse(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();

		prefs.edit().putBoolean(Constants.shakeToSlient, true).commit();
		service = announce(Constants.INCOMING_RECEIVER_FLAG, "Alice");
		// (g, g, g) has a magnitude of only sqrt(3) ≈ 1.73 g and does not stop the speech. (3g, 0,
		// g), at sqrt(10) ≈ 3.16 g, does.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { g, g, g }).build());
		assertFalse(shadowOf(service.get()).isStoppedBySelf());
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { 3 * g, 0, g }).build());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}
}
