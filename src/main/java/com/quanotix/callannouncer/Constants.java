/*
 * Preference keys and default texts shared by the receivers and the announcement service. It also
 * holds the two speechFrom flag values, which tell DrivingMode whether the text came from a call
 * or an SMS. The receivers write the speechFrom extra, and DrivingMode reads it back to choose
 * which repeat-count key to use.
 */
package com.quanotix.callannouncer;

public class Constants {

	/**
	 * Stored as true while a call is off-hook and false when idle. While it is true, both
	 * receivers announce nothing.
	 */
	public static final String CALL_WAITING = "CallWaiting";
	public static final String call_InAnn = "call_InAnn";
	public static final String sms_InAnn = "sms_InAnn";
	public static final String CALLING = "You got a call from ";
	public static final String SMSFROM = "You got a message from ";
	public static final String STARTWITH = "Start with";
	public static final String startCall_InAnn = "startCall_InAnn";
	public static final String startSms_InAnn = "startSms_InAnn";
	public static final String ENDWITH = "End with";
	public static final String REPEAT = "Repeat";
	public static final String repeatCall_InAnn = "repeatCall_InAnn";
	public static final String repeatSms_InAnn = "repeatSms_InAnn";
	public static final String startTextCall_InAnn = "startTextCall_InAnn";
	public static final String startTextSms_InAnn = "startTextSms_InAnn";
	public static final String appendSms_InAnn = "appendSms_InAnn";
	public static final String readingSpeed_Ann = "readingSpeed_Ann";
	public static final String pitch_Ann = "pitch_Ann";
	public static final String announcervolume_Ann = "announcervolume_Ann";
	public static final String silentTone_Ann = "silentTone_Ann";
	public static final String shakeToSlient = "shakeToSlient";
	/**
	 * Sent as the speechFrom extra. A value other than this one makes DrivingMode read
	 * repeatSms_InAnn.
	 */
	public static final int INCOMING_RECEIVER_FLAG =1;
	public static final int SMS_RECEIVER_FLAG =0;
}
