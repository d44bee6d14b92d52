/*
 * Receives broadcasts and, when the ringer is normal, call announcements are on and no call is
 * marked active, registers a call-state listener. On ringing, the listener looks up the caller's
 * contact name on a background task. It then starts DrivingMode with the name joined to the
 * configured call text. Going off-hook stores CALL_WAITING as true and stops the service, and
 * going idle stops it and clears the flag. The listener reads ctx, sPrefs and servicein, which
 * onReceive sets, so it depends on that receiver instance. getContactName is also used by the SMS
 * receiver.
 */
package com.quanotix.callannouncer;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class IncomingCallReceiver extends BroadcastReceiver {

	Intent servicein;
	SharedPreferences sPrefs;
	Context ctx;
	// The listener that the last broadcast registered. The next one replaces it, so listeners do not
	// pile up and announce one call several times.
	static PhoneStateListener phoneListener;

	@Override
	public void onReceive(Context context, Intent intent) {
		AudioManager am = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
		// In silent or vibrate mode nothing is registered, so no call is announced.
		if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			ctx = context;
			servicein = new Intent(ctx, DrivingMode.class);
			sPrefs =PreferenceManager.getDefaultSharedPreferences(context);
			if (sPrefs.getBoolean(Constants.call_InAnn, true)
					&& !sPrefs.getBoolean(Constants.CALL_WAITING, false)) {
				try {
					// Create a TelephonyManager instance
					TelephonyManager tmgr = (TelephonyManager) context
							.getSystemService(Context.TELEPHONY_SERVICE);
					// A new listener is registered each time a broadcast passes these checks, in
					// place of the last one.
					if (phoneListener != null) {
						// LISTEN_NONE unregisters the old listener before the new one is added.
						tmgr.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
					}
					phoneListener = new MyPhoneStateListener();
					// Register listener for LISTEN_CALL_STATE
					tmgr.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
				} catch (Exception e) {
					Log.e("Phone Receive Error", " " + e);
				}
			}
		}

	}

	/**
	 * Returns name from contacts
	 * 
	 * @param context
	 *            The context of the caller
	 * @param phoneNumber
	 *            Phone number of the person
	 * @return name from contacts list, the number itself if no contact
	 *         matches, or null on failure
	 */
	public static String getContactName(Context context, String phoneNumber) {
		// The contact name comes from the first PhoneLookup row. The number itself is returned
		// when no row matches, and null when the query gives no cursor or throws. A null result
		// leads the caller to start no announcement.
		String contactName = null;
		try {

			ContentResolver cr = context.getContentResolver();
			Uri uri = Uri.withAppendedPath(
					PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));

			Cursor cursor = cr.query(uri, new String[] { PhoneLookup.DISPLAY_NAME }, null, null, null);

			if (cursor == null) {
				return null;
			}

			if (cursor.moveToFirst()) {
				contactName = cursor.getString(cursor
						.getColumnIndex(PhoneLookup.DISPLAY_NAME));
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (contactName != null) {
				return contactName;
			}
			return phoneNumber;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private class LoadContactNameAsync extends
			AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {

			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
			return getContactName(ctx, params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// A null name means the lookup failed, so nothing is announced.
			if (result != null)
				startServiceMe(result);
		}
	}

	/**
	 * servicein is null until a broadcast has passed the ringer check.
	 */
	public void stopServiceMe() {
		if (servicein != null) {
			ctx.stopService(servicein);
		}
	}

	/**
	 * With startCall_InAnn on (the default), the text comes first: "You got a call from " + " " +
	 * "Ann" gives "You got a call from  Ann". With it off, the order is "Ann You got a call from
	 * ".
	 */
	public void startServiceMe(String result) {
		String speakString = result;
		if (!sPrefs.getBoolean(Constants.startCall_InAnn, true)) {
			speakString = speakString+" "+sPrefs.getString(Constants.startTextCall_InAnn, Constants.CALLING);
		}else{
			speakString =sPrefs.getString(Constants.startTextCall_InAnn, Constants.CALLING)+" "+speakString;
		}
		
		servicein.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// INCOMING_RECEIVER_FLAG selects the call repeat count.
		servicein.putExtra("speechFrom", Constants.INCOMING_RECEIVER_FLAG);
		servicein.putExtra("contactName", speakString);
		ctx.startService(servicein);
	}

	/**
	 * commit writes the value before returning, so CALL_WAITING is stored by the time the next
	 * broadcast reads it.
	 */
	private void savePreferences(String key, boolean value, Context ctx) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	private class MyPhoneStateListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			Log.d("MyPhoneListener", String.valueOf(state) + "   incoming no:"
					+ incomingNumber);

			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				stopServiceMe();
				savePreferences(Constants.CALL_WAITING, false, ctx);
				break;
			// The flag is set before the service is stopped, so an SMS arriving during the call is
			// already blocked.
			case TelephonyManager.CALL_STATE_OFFHOOK:
				savePreferences(Constants.CALL_WAITING, true, ctx);
				stopServiceMe();
				break;

			case TelephonyManager.CALL_STATE_RINGING:

				// The preferences are read again here because they can change between registration
				// and ringing.
				if (sPrefs.getBoolean(Constants.call_InAnn, true)
						&& !sPrefs.getBoolean(Constants.CALL_WAITING, false)) {

					new LoadContactNameAsync().execute(incomingNumber);
				}
				break;

			default:
				// Any other state clears the active-call flag.
				savePreferences(Constants.CALL_WAITING, false, ctx);
				break;
			}
		}
	}
}
