/*
 * Receives SMS_RECEIVED broadcasts while the ringer is normal, SMS announcements are on and no
 * call is marked active. It builds one text from the sender's contact name, looked up through
 * IncomingCallReceiver.getContactName. When appendSms_InAnn is on, it adds the bodies of every PDU
 * in order. The text goes to DrivingMode with the SMS flag, so it repeats by the SMS count.
 */
package com.quanotix.callannouncer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.SmsMessage;
import android.util.Log;

public class IncomingSMSReceiver extends BroadcastReceiver {
	private static final String TAG = "SMSBroadcastReceiver";
	private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

	Intent servicein;
	Context ctx;
	SharedPreferences sPrefs;

	@Override
	public void onReceive(Context context, Intent intent) {
		AudioManager am = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
		if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			ctx = context;
			Log.i(TAG, "Intent recieved: " + intent.getAction());
			servicein = new Intent(context, DrivingMode.class);
			sPrefs = PreferenceManager.getDefaultSharedPreferences(context);

			if (sPrefs.getBoolean(Constants.sms_InAnn, true)
					&& !sPrefs.getBoolean(Constants.CALL_WAITING, false)) {
				if (intent.getAction().equals(SMS_RECEIVED)) {
					Bundle bundle = intent.getExtras();
					String sms = "";
					if (bundle != null) {
						// Retrieve the SMS Messages received
						Object[] pdus = (Object[]) bundle.get("pdus");
						SmsMessage[] msgs = new SmsMessage[pdus.length];

						for (int i = 0; i < pdus.length; i++) {
							// Convert Object array
							msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);

							// Get sender name, or number if not in contacts. The parts of one
							// long message share it, so it is said once.
							if (i == 0) {
								// For example, sender "Ann" with parts "Hi " and "there", with
								// appending on, gives "Ann :Hi there\n".
								sms += getContactName(msgs[i]
										.getOriginatingAddress());
								sms += " :";
							}
							// Get sms message content
							if (sPrefs.getBoolean(Constants.appendSms_InAnn,
									false))
								sms += msgs[i].getMessageBody().toString();
						}
						sms += "\n";
						if (sms.length() > -1) {
							startServiceMe(sms);
						}
					}
				}
			}
		}

	}

	/**
	 * Delegates so that both receivers map numbers to names by the same rules.
	 */
	private String getContactName(String address) {
		return IncomingCallReceiver.getContactName(ctx, address);
	}

	public void startServiceMe(String result) {
		String speakString = result;
		// startSms_InAnn chooses prefix or suffix order for the SMS prefix text.
		if (!sPrefs.getBoolean(Constants.startSms_InAnn, true)) {
			speakString = speakString+" "+sPrefs.getString(Constants.startTextSms_InAnn, Constants.SMSFROM);
		}else{
			speakString =sPrefs.getString(Constants.startTextSms_InAnn, Constants.SMSFROM)+" "+speakString;
		}
		servicein.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// SMS_RECEIVER_FLAG selects the SMS repeat count (default 1).
		servicein.putExtra("speechFrom", Constants.SMS_RECEIVER_FLAG);
		servicein.putExtra("contactName", speakString);
		ctx.startService(servicein);
	}
}
