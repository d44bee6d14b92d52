/*
 * A service that speaks one announcement text with TextToSpeech and repeats it a set number of
 * times. onCreate builds the engine, applies the stored pitch and rate, raises the music volume
 * and may silence the ringer. onStartCommand stores the text and picks the repeat count from the
 * speechFrom flag. It then installs a completion listener that speaks again until the count is
 * reached, and stops the service after that. onInit makes the first utterance once the engine is
 * ready. onDestroy, also reached through a shake, stops speech and puts the volume and ringer
 * back.
 */
package com.quanotix.callannouncer;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.speech.tts.TextToSpeech.OnUtteranceCompletedListener;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import com.quanotix.shakeinterface.AccelerometerListener;
import com.quanotix.shakeinterface.AccelerometerManager;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DrivingMode extends Service implements
		AccelerometerListener, OnInitListener {
	private static TextToSpeech myTts;
	String contactname;
	SharedPreferences sPrefs;
	@SuppressWarnings("unused")
	int speechFrom, repeatCall_InAnn, repeatSms_InAnn;
	/**
	 * checkRepeat is the number of utterances wanted, repeatStatus counts the ones finished, and
	 * currentVolume keeps the music volume to restore in onDestroy.
	 */
	int checkRepeat = 0, repeatStatus = 0, currentVolume;
	HashMap<String, String> params = new HashMap<String, String>();
	AudioManager audiom;
	NumberFormat numberFormat;

	@Override
	public void onCreate() {
		super.onCreate();
		myTts = new TextToSpeech(this, this);
		audiom = (AudioManager) getSystemService(AUDIO_SERVICE);
		numberFormat = NumberFormat.getInstance(Locale.US);
		numberFormat.setMinimumFractionDigits(1);
		numberFormat.setMaximumFractionDigits(1);
		sPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (myTts != null) {
			// The stored value is scaled by 2/100 and kept to one decimal. The default pitch 77
			// gives 1.54, which becomes 1.5; the default rate 83 gives 1.66, which becomes 1.7.
			// The format is US English in every locale, as Float.parseFloat needs.
			myTts.setPitch(Float.parseFloat(numberFormat.format(sPrefs.getInt(
					Constants.pitch_Ann, 77) * 2 / 100F)));
			myTts.setSpeechRate(Float.parseFloat(numberFormat
					.format(sPrefs.getInt(Constants.readingSpeed_Ann, 83) * 2 / 100F)));
			// Saves the present music volume before overriding it with the stored announcer
			// volume, which defaults to the stream maximum.
			currentVolume = audiom.getStreamVolume(AudioManager.STREAM_MUSIC);
			int maxVolume = audiom.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			audiom.setStreamVolume(AudioManager.STREAM_MUSIC, sPrefs.getInt(
					Constants.announcervolume_Ann, maxVolume), 0);
			// The ringer is silenced while the service runs, and onDestroy sets it to normal under
			// the same preference.
			if (sPrefs.getBoolean(Constants.silentTone_Ann, false)) {
				audiom.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			}
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart brings no intent and so nothing to announce.
		if (intent == null) {
			stopSelf();
			return Service.START_NOT_STICKY;
		}
		Bundle extras = intent.getExtras();
		contactname = extras.getString("contactName");
		speechFrom = extras.getInt("speechFrom");
		if (speechFrom == Constants.INCOMING_RECEIVER_FLAG) {
			// Repeat counts are stored as strings. For "3", onInit speaks once, then onDone raises
			// repeatStatus to 1 and 2 and speaks again each time, and at 3 it stops. That is three
			// utterances. A count of 0 or 1 gives one utterance.
			checkRepeat = Integer.parseInt(sPrefs.getString(
					Constants.repeatCall_InAnn, "5"));
		} else {
			checkRepeat = Integer.parseInt(sPrefs.getString(
					Constants.repeatSms_InAnn, "1"));
		}
		// A new announcement counts its repeats from the start.
		repeatStatus = 0;
		try {
			if (myTts != null) {
				myTts.setOnUtteranceProgressListener(new UtteranceProgressListener() {

					@Override
					public void onStart(String utteranceId) {
					}

					@Override
					public void onError(String utteranceId) {
					}

					@Override
					public void onDone(String utteranceId) {
						// Repeat the announcement until the configured count is reached
						repeatStatus++;
						if (repeatStatus < checkRepeat) {
							try {
								// Waits 2 seconds on the speech callback thread between repeats.
								Thread.sleep(2000);
								speakAnnouncement();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

						} else {
							stopSelf();
						}

					}
				});
			}
		} catch (NoClassDefFoundError e) {
			e.printStackTrace();
			if (myTts != null) {
				myTts.setOnUtteranceCompletedListener(new OnUtteranceCompletedListener() {

					@Override
					public void onUtteranceCompleted(String utteranceId) {
						// Repeat the announcement until the configured count is reached
						repeatStatus++;
						if (repeatStatus < checkRepeat) {
							try {
								Thread.sleep(2000);
								speakAnnouncement();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						} else {
							stopSelf();
						}
					}
				});
			}
		}
		// Shake detection starts only when shakeToSlient is on (the default) and an accelerometer
		// is supported. onShake ends the service early.
		if (sPrefs.getBoolean(Constants.shakeToSlient, true)
				&& AccelerometerManager.isSupported(DrivingMode.this)) {
			AccelerometerManager.startListening(DrivingMode.this);
		}
		return Service.START_STICKY;
	}
	@SuppressWarnings("deprecation")
	public void speakAnnouncement() {

		// With the HashMap form of speak, completion callbacks fire only for utterances that carry
		// an utterance ID. Without it the repeats would never run.
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "stringId");
		Log.d("MyPhoneListener", "Resulstddd" + contactname);
		if (myTts != null) {
			// QUEUE_FLUSH drops anything still queued, so each repeat replaces the previous speech
			// rather than adding to it.
			myTts.speak(
					splitPhoneNumbers(contactname),
					TextToSpeech.QUEUE_FLUSH,
									params);
		}
	}

	/**
	 * Splits on single spaces and rejoins with a trailing space after every token. Any token that
	 * holds ten digits in a row gets a space after each character but the last. For example,
	 * "9876543210" becomes "9 8 7 6 5 4 3 2 1 0 ", and a "+" in the token is spaced the same way.
	 */
	private String splitPhoneNumbers(String phoneNu) {
		String parts[] = phoneNu.split(" ");
		StringBuilder sp = new StringBuilder("");

		for (int k = 0; k < parts.length; k++) {

			if (validateMobileNumber(parts[k])) {// numbers are spoken digit by digit
				sp.append(parts[k].replaceAll(".(?=.)", "$0 ") + " ");
			} else {
				sp.append(parts[k] + " ");
			}
		}

		System.out.println("Speak-- " + sp.toString());
		return sp.toString();
	}

	private boolean validateMobileNumber(String mobileNo) {
		// find() accepts a token that contains a ten-digit run anywhere, so longer digit strings
		// also pass. Shorter ones are spoken as written.
		Pattern pattern = Pattern.compile("\\d{10}");
		Matcher matcher = pattern.matcher(mobileNo);
		boolean result = false;
		if (matcher.find()) {
			System.out.println("Phone Number Valid");
			result = true;
		} else {
			System.out.println("Phone Number must be in the form XXX-XXXXXXX");
			result = false;
		}
		return result;
	}

	@Override
	public void onDestroy() {
		// Speech is stopped and the engine released before the volume is restored. The volume step
		// is guarded by the same myTts check that guarded saving it in onCreate.
		if (myTts != null) {
			myTts.stop();
			myTts.shutdown();
		}
		if (AccelerometerManager.isListening()) {
			AccelerometerManager.stopListening();
		}
		if (myTts != null) {
			audiom.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
			if (sPrefs.getBoolean(Constants.silentTone_Ann, false)) {
				audiom.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			}
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onAccelerationChanged(float x, float y, float z) {
	}

	@Override
	public void onShake(float force) {
		// stopSelf leads to onDestroy, which stops the speech and restores the audio settings.
		stopSelf();
	}

	@Override
	public void onInit(int status) {
		try {
			if (status == TextToSpeech.SUCCESS) {
				// The first utterance is spoken only if US English is available. Later ones come
				// from the completion listener.
				int result = myTts.setLanguage(Locale.US);

				if (result == TextToSpeech.LANG_MISSING_DATA
						|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
					Log.e("TTS", "This Language is not supported");
				} else {
					Log.e("TTS", "Speakout");

					speakAnnouncement();

				}

			} else {
				Log.e("TTS", "Initilization Failed!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
