/*
 * Runs a settings screen for a call and message announcer: toggle buttons, seek bars and small
 * dialogs each write straight into the default SharedPreferences through the savePreferences
 * overloads, and loadSavedPreferences redraws every view from those same keys. A text-to-speech
 * engine is built only after the engine data check started in onCreate reports success to
 * onActivityResult, and it speaks test text with the chosen pitch and speech rate. The music
 * stream volume is shared state: onStart records it, loading preferences and the volume seek bar
 * set the announcer level, and onPause puts the recorded level back. A banner ad and an
 * interstitial ad are loaded too, and the interstitial is shown when a load finishes.
 */
package com.quanotix.callannouncer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

/**
 * Acts as its own TextToSpeech init listener, passed as the second argument when the engine is
 * built in onActivityResult.
 */
public class Settings_activity extends Activity implements OnInitListener{
	ToggleButton callAnn_tb,smsAnn_tb,smsAppendAnn_tb,shake_tb,startwithCall_tb,startwithsms_tb,silentringtone_tb;
	EditText taptoTest_et;
	TextView readingspeed_tv,pitch_tv,reset_tv,contacts_tv,silentRingtone_tv,howitworks_tv;
	SeekBar readingspeed_seekbar,pitch_seekbar,announcervolume_seekbar;
	
	/**
	 * Rounds every derived pitch and speech rate to one fraction digit before it reaches the
	 * engine.
	 */
	NumberFormat numberFormat;
	/**
	 * Holds only the utterance id that tapToSpeech puts on each call, so the same key is
	 * overwritten rather than added again.
	 */
	HashMap<String, String> params = new HashMap<String, String>();
	/**
	 * Request code that ties the engine data check launched in onCreate to its answer in
	 * onActivityResult.
	 */
	private int MY_DATA_CHECK_CODE = 0;
    /**
     * Stays null until the data check passes and construction succeeds, so each use checks for
     * null first.
     */
    private TextToSpeech tts;
    SharedPreferences sPrefs;
    TextView announcervolume_tv;
    AudioManager audiom;
    /**
     * maxvolume is read once in onCreate and serves both as the volume seek bar's maximum and as
     * the default announcer volume; currentVolume is the music level recorded in onStart.
     */
    int maxvolume,currentVolume;
	private InterstitialAd mInterstitial;
	private AdView mAdView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.home);
		mAdView = (AdView) findViewById(R.id.adView);
	    
	    mAdView.loadAd(new AdRequest.Builder().build());
	    
		mInterstitial = new InterstitialAd(this);
	    mInterstitial.setAdUnitId(getResources().getString(R.string.ad_unit_id));
			
	    

	    mInterstitial.loadAd(new AdRequest.Builder().build());

		
		numberFormat = NumberFormat.getInstance(Locale.US);
		// Minimum and maximum are both 1, so the output always has exactly one fraction digit, for
		// example "1.0" rather than "1".
		numberFormat.setMinimumFractionDigits(1);
		numberFormat.setMaximumFractionDigits(1);
		audiom = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The volume seek bar runs from 0 to this value, so its progress maps step for step onto a
		// music stream volume index.
		maxvolume=audiom.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	
		TextView supportus_tv=(TextView) findViewById(R.id.supportus_tv);
		supportus_tv.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				 Toast.makeText(getApplicationContext(), "Thanks you for the support!", Toast.LENGTH_SHORT).show();
				 // Each tap starts a fresh interstitial load, and the listener registered below
				 // shows the ad once that load completes.
				 mInterstitial.loadAd(new AdRequest.Builder().build());
			}
			
			
			
		});
			
		
		mInterstitial.setAdListener(new AdListener() {
			   @Override
			    public void onAdLoaded() {
			     super.onAdLoaded();
			    
			   
			     	
			    		// showInterstitial checks isLoaded again before showing.
			    		showInterstitial();
			  
			   }
			   });
		
	
		// Kept for onActivityResult, which reads the saved pitch and rate; the save helpers and
		// loadSavedPreferences open the same default file themselves.
		sPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		
        Intent checkIntent = new Intent();
        checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		// The answer arrives in onActivityResult, and until then tts is null, so speaking shows
		// the install dialog.
		startActivityForResult(checkIntent,MY_DATA_CHECK_CODE);
		
		callAnn_tb=(ToggleButton)findViewById(R.id.incomingAnn_tb);
		smsAnn_tb=(ToggleButton)findViewById(R.id.smsAnn_tb);
		smsAppendAnn_tb=(ToggleButton)findViewById(R.id.smsAppendAnn_tb);
		shake_tb=(ToggleButton)findViewById(R.id.shake_tb);
		startwithCall_tb=(ToggleButton)findViewById(R.id.startwithCall_tb);
		startwithsms_tb=(ToggleButton)findViewById(R.id.startwithSMS_tb);
		
		pitch_seekbar =(SeekBar)findViewById(R.id.pitch_seekbar);
		pitch_tv=(TextView)findViewById(R.id.pitch_tv);
		
		readingspeed_seekbar =(SeekBar)findViewById(R.id.readingspeed_seekbar);
		readingspeed_tv=(TextView)findViewById(R.id.readingspeed_tv);
		
		silentringtone_tb=(ToggleButton)findViewById(R.id.silentRingtone_tg);
		taptoTest_et=(EditText)findViewById(R.id.taptoTest_et);
		reset_tv=(TextView)findViewById(R.id.reset_tv);
		silentRingtone_tv=(TextView)findViewById(R.id.silentRingtone_tv);
		howitworks_tv=(TextView)findViewById(R.id.howitworks_tv);
		announcervolume_seekbar=(SeekBar)findViewById(R.id.announcervolume_seekbar);
		announcervolume_tv=(TextView)findViewById(R.id.announcervolume_tv);
		contacts_tv=(TextView)findViewById(R.id.contacts_tv);
		// The maximum is set here, before onStart calls loadSavedPreferences, so the saved volume
		// is applied against the stream's own range.
		announcervolume_seekbar.setMax(maxvolume);
		// Each toggle writes its boolean under its own key at once. setChecked in
		// loadSavedPreferences also fires these listeners when the state changes, which writes the
		// loaded value back unchanged.
		callAnn_tb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
		
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				savePreferences("call_InAnn", isChecked);
			}
			
		});
		silentringtone_tb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				savePreferences("silentTone_Ann", isChecked);
				// The label follows the toggle, ringenable when checked and ringtoneandann
				// otherwise; loadSavedPreferences makes the same choice from the stored flag.
				silentRingtone_tv.setText(isChecked ? getResources().getString(R.string.ringenable): getResources().getString(R.string.ringtoneandann) );
			}
			
		});
		smsAnn_tb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				savePreferences("sms_InAnn", isChecked);
			}
			
		});
		
		smsAppendAnn_tb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				savePreferences("appendSms_InAnn", isChecked);
			}
			
		});
		shake_tb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				savePreferences("shakeToSlient", isChecked);
			}
			
		});
		startwithCall_tb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				savePreferences("startCall_InAnn", isChecked);
			}
			
		});
		startwithsms_tb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				savePreferences("startSms_InAnn", isChecked);
			}
			
		});
		
		pitch_seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
				// Saves only when the touch ends. Programmatic setProgress in loadSavedPreferences
				// reaches onProgressChanged but not this method, so loading never writes pitch
				// back.
				int progress=seekBar.getProgress();
				savePreferences("pitch_Ann", progress);
				if (tts != null) {
			        // Maps progress to a pitch by doubling it and scaling by 100. For example, 77
			        // becomes 1.54, which is formatted to one fraction digit as "1.5". The format
			        // is US English in every locale, with ASCII digits and a dot, as
			        // Float.parseFloat needs.
			        tts.setPitch(Float.parseFloat(numberFormat.format((progress*2/(100f)))));
				}	
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				pitch_tv.setText(""+progress);
				
			}
		});
		
		
		readingspeed_seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
				int progress=seekBar.getProgress();
				savePreferences("readingSpeed_Ann", progress);
				if (tts != null) {
			        // Same mapping as pitch: the default 83 becomes 166/100 = 1.66, formatted to
			        // "1.7" and passed to the engine as 1.7.
			        tts.setSpeechRate(Float.parseFloat(numberFormat.format((progress*2/(100f)))));
				}	
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				readingspeed_tv.setText(""+progress);
				
			}
		});
	
		reset_tv.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// Confirming in this dialog clears all keys and restarts the screen through
				// resetAllPrefs.
				showResetDialogView("Reset");
				
			}
			
		});
		
		howitworks_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in=new Intent(getApplicationContext(),HowItWorks.class);
				startActivity(in);
			}
		});
		
		announcervolume_seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
				int progress=seekBar.getProgress();
				savePreferences("announcervolume_Ann", progress);
              
				// onPause restores the music volume captured in onStart, so the announcer level set
				// here only lasts while the screen is in front.
				// Flag 0 changes the volume without showing the system volume panel.
				audiom.setStreamVolume(AudioManager.STREAM_MUSIC,progress, 0);
				
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Shows the raw stream volume index, not a percentage.
				announcervolume_tv.setText(""+progress);
				
			}
		});
		
				
	}
	
	/**
	 * Clears every key in the default preferences file, then finishes and relaunches with the same
	 * intent, so the new instance's onStart loads every default.
	 */
	protected void resetAllPrefs(){
		clearAll();
		Intent intent = getIntent();
	    finish();
	    startActivity(intent);
	}
	@Override
	protected void onStart() {
		super.onStart();
		
		// Records the music volume before loadSavedPreferences applies the announcer volume, so
		// onPause can put it back. Each return to the screen captures it again.
		currentVolume=audiom.getStreamVolume(AudioManager.STREAM_MUSIC);
		//------READ Preference
		loadSavedPreferences();	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with mAdView.pause in onPause.
		mAdView.resume();
	}

	@Override
	protected void onPause() {
		
		super.onPause();
		
		// Puts back the level recorded in onStart, undoing the announcer volume applied by
		// loadSavedPreferences or the seek bar.
		audiom.setStreamVolume(AudioManager.STREAM_MUSIC,currentVolume, 0);
		Log.v("Volume", "onpause");
		mAdView.pause();
	}
	
	/**
	 * The ad view and the test engine are released before the activity itself is torn down.
	 */
	@Override
	protected void onDestroy() {
		mAdView.destroy();
		if (tts != null) {
			tts.shutdown();
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	
	
	@Override
    protected void onActivityResult(int requestCode,int resultCode, Intent data) {
        // Answers to any other request code are ignored.
        if (requestCode == MY_DATA_CHECK_CODE) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                try {
					// Initialization finishes asynchronously and its status arrives in onInit.
					// Pitch and rate are applied at once from the saved values, using the same
					// defaults as loadSavedPreferences. If construction throws, the trace is
					// printed and tts stays null.
					tts = new TextToSpeech(this, this);
					if (tts != null) {
				        tts.setPitch(Float.parseFloat(numberFormat.format((sPrefs.getInt("pitch_Ann", 77)*2/(100f)))));
				        tts.setSpeechRate(Float.parseFloat(numberFormat.format((sPrefs.getInt("readingSpeed_Ann", 83)*2/(100f)))));

					}	
				} catch (Exception e) {
					e.printStackTrace();
				}
               
            }
            else {
            	
            	// Any result other than CHECK_VOICE_DATA_PASS offers installation through the TTS
            	// dialog.
            	showTTSDialog();
               
            }
        }
    }

	@Override
	public void onInit(int status) {
		 // Success needs no action; an error status shows a toast, and any other status is
		 // ignored.
		 if (status == TextToSpeech.SUCCESS) {
			 
		        } else if (status == TextToSpeech.ERROR) {
		            Toast.makeText(this, "Error occurred while initializing Text-To-Speech engine", Toast.LENGTH_LONG).show();
		        }	
	}
	
	
	public void repeatCall(View v){

		// Edits the repeat count for calls, stored as a string with default "5".
		showAlertDialogView("Repeat","repeatCall_InAnn");

	}
	
	public void tapToSpeech(View v){
		
		// Every utterance uses the fixed id "stringId".
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "stringId");
		
	    // Empty text gives a toast. With text, QUEUE_FLUSH drops anything still being spoken and
	    // speaks the new text.
	    if(taptoTest_et.getText().toString().length()>0){
	    	if (tts != null) {
	    		tts.speak(taptoTest_et.getText().toString(), TextToSpeech.QUEUE_FLUSH,params);
			}
	    	else{
	    		showTTSDialog();
	    	}
	       
	    }else{
	    	Toast.makeText(getApplicationContext(), "Please Enter!", Toast.LENGTH_SHORT).show();
	    }
	    	
	}
	public void repeatSMS(View v){
		
		// Same dialog as repeatCall, but for messages, with default "1".
		showAlertDialogView("Repeat","repeatSms_InAnn");

	}
	
	public void startwithCall_tv(View v){
		
		// First argument is the boolean start-with flag's key, which only sets the dialog title;
		// second is the key of the phrase being edited.
		startWith_showAlertDialogView("startCall_InAnn","startTextCall_InAnn");
	}
	
	public void startwithSMS_tv(View v){
		startWith_showAlertDialogView("startSms_InAnn","startTextSms_InAnn");
	}
	public void contactsClick(View v){
		
		Intent in=new Intent(getApplicationContext(),Contacts_Announcer.class);
		startActivity(in);
	}
	
	/**
	 * Shows a count editor for the given key, with the title in the header. Call repeats default
	 * to "5" and any other key to "1". Cancel dismisses without saving.
	 */
	private void showAlertDialogView(String title,final String prefsTxt) {

		final Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
				this, android.R.style.Theme_Translucent));
	
		View v=getLayoutInflater().inflate(R.layout.repeatdialog,null);
		builder.setView(v);
		
		final Dialog dialog = builder.create();
		
		  	TextView dialogTitle_tv=(TextView)v.findViewById(R.id.dialogTitle_tv);
		  	 final EditText contentedit_et=(EditText)v.findViewById(R.id.repeatedit_tv);
		  	 
		  	if(prefsTxt.equals("repeatCall_InAnn")){
		  		
		  		// append adds the stored value after any text the layout already holds in the
		  		// field.
		  		contentedit_et.append(""+sPrefs.getString(prefsTxt, "5" ));
		  	}else{
		  		contentedit_et.append(""+sPrefs.getString(prefsTxt, "1" ));
		  	}
		  	Button save_btn=(Button)v.findViewById(R.id.save_btn);
		  	Button cancel_btn=(Button)v.findViewById(R.id.cancel_btn);
		  	
		  
		  	dialogTitle_tv.setText(title);
		  
		  	cancel_btn.setOnClickListener(new OnClickListener() {
		  		
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					
				}
			});
		  	
		  	save_btn.setOnClickListener(new OnClickListener() {
		 		
				@Override
				public void onClick(View v) {
					String contentEt=contentedit_et.getText().toString();
					if(contentEt.length()>0){
						
						// Only positive counts are stored. They are kept as strings, so every
						// reader must use getString with these keys. A count too large for an
						// int is refused like 0.
						int count=0;
						try {
							count=Integer.parseInt(contentEt);
						} catch (NumberFormatException e) {
						}
						if(count>0){
							// Stores the typed text, not the parsed number, so "05" passes the
							// check as 5 but is saved as "05".
							savePreferences(prefsTxt, contentEt);
							// Reloading refreshes the labels and also reapplies the saved
							// announcer volume to the music stream.
							loadSavedPreferences();
							dialog.dismiss();
						}else{
							showToastMessage("Should be greater than 0");
						}
						
					}else{
						showToastMessage("Please enter!");
					}
					
				}
			});
			
			dialog.show();		
	}
	
	
	/**
	 * Shows a phrase editor. Only the two phrase keys used by startwithCall_tv and startwithSMS_tv
	 * get a default text and a title; any other key leaves both empty.
	 */
	private void startWith_showAlertDialogView(String startWithKey,final String prefsTxt) {
		
		Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
				this, android.R.style.Theme_Translucent));
	
		View v=getLayoutInflater().inflate(R.layout.startwithdialog,null);
		builder.setView(v);
		final Dialog dialog = builder.create();
		
		  	TextView dialogTitle_tv=(TextView)v.findViewById(R.id.dialogTitle_tv);
		  	 final EditText contentedit_et=(EditText)v.findViewById(R.id.repeatedit_tv);
		  	 if(prefsTxt.equals("startTextCall_InAnn")){
			  		contentedit_et.append(""+sPrefs.getString(prefsTxt, "You got a call from " ));
			  		// The start-with flag decides whether the saved phrase is put at the start or the
			  		// end, and it defaults to "Start with".
			  		dialogTitle_tv.setText((sPrefs.getBoolean(startWithKey, true) ? "Start with" : "End with"));
			  	}
		  	
			  	if(prefsTxt.equals("startTextSms_InAnn")){		  		
			  		contentedit_et.append(""+sPrefs.getString(prefsTxt, "You got a message from " ));
			  		dialogTitle_tv.setText((sPrefs.getBoolean(startWithKey, true) ? "Start with" : "End with"));
			  	}
		  	Button save_btn=(Button)v.findViewById(R.id.save_btn);
		  	
		  	Button cancel_btn=(Button)v.findViewById(R.id.cancel_btn);
		  	
		  	cancel_btn.setOnClickListener(new OnClickListener() {
		  		
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					
				}
			});
		  	
		  	save_btn.setOnClickListener(new OnClickListener() {
		 		
				@Override
				public void onClick(View v) {
					String contentEt=contentedit_et.getText().toString();
					if(contentEt.length()>0){
						
						// Any non-empty text is saved as typed, trailing spaces included, such as
						// the default "You got a call from ".
						savePreferences(prefsTxt, contentEt);
						loadSavedPreferences();
						dialog.dismiss();
					}else{
						showToastMessage("Please enter!");
					}
					
				}
			});
			dialog.show();		
	}
	
	
	protected void showToastMessage(String val) {
		Toast.makeText(getApplicationContext(), val, Toast.LENGTH_SHORT).show();		
	}
	
	public void expandClick(View v) {
		LinearLayout incomingsub_ll,smsrecsub_ll,announcersub_ll;
		// Toggles one of three sections, chosen by the id of the clicked view; other ids do
		// nothing.
		switch (v.getId()) {
		case R.id.incoming_tv:
			incomingsub_ll=(LinearLayout)findViewById(R.id.incomingsub_ll);
			
			// A section that is INVISIBLE counts as not GONE here, so a click hides it fully.
			incomingsub_ll.setVisibility((incomingsub_ll.getVisibility() == View.GONE) ? 
					View.VISIBLE : View.GONE);
			break;
		case R.id.smsrec_tv:
			smsrecsub_ll=(LinearLayout)findViewById(R.id.smsrecsub_ll);
			
			smsrecsub_ll.setVisibility((smsrecsub_ll.getVisibility() == View.GONE) ? 
					View.VISIBLE : View.GONE);
			break;
		case R.id.announcer_tv:
			announcersub_ll=(LinearLayout)findViewById(R.id.announcersub_ll);
			
			announcersub_ll.setVisibility((announcersub_ll.getVisibility() == View.GONE) ? 
					View.VISIBLE : View.GONE);
			break;
	
		default:
			break;
		}
		
	}


	protected void showInterstitial() {
		// Shows the ad only once it has loaded, so calls before then do nothing.
		if (mInterstitial.isLoaded()) {
		 	mInterstitial.show();
			
		}
	}

	/**
	 * Redraws every setting from the default preferences, using the same fallback values that
	 * onActivityResult and the dialogs use: "5" and "1" for repeats, 77 for pitch, 83 for rate,
	 * maxvolume for volume.
	 */
	private void loadSavedPreferences() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
     
		    ((TextView) findViewById(R.id.repeatcall_tv2)).setText(sharedPreferences.getString("repeatCall_InAnn", "5"));
            ((TextView) findViewById(R.id.repeatsms_tv2)).setText(sharedPreferences.getString("repeatSms_InAnn", "1"));
            ((TextView) findViewById(R.id.startwithCall_tv)).setText(sharedPreferences.getString("startTextCall_InAnn", "You got a call from "));
            ((TextView) findViewById(R.id.startwithSMS_tv)).setText(sharedPreferences.getString("startTextSms_InAnn", "You got a message from "));
         
            callAnn_tb.setChecked(sharedPreferences.getBoolean("call_InAnn", true));
            smsAnn_tb.setChecked(sharedPreferences.getBoolean("sms_InAnn", true));
            smsAppendAnn_tb.setChecked(sharedPreferences.getBoolean("appendSms_InAnn", false));
            shake_tb.setChecked(sharedPreferences.getBoolean("shakeToSlient", true));
            startwithCall_tb.setChecked(sharedPreferences.getBoolean("startCall_InAnn", true));
            startwithsms_tb.setChecked(sharedPreferences.getBoolean("startSms_InAnn", true));
            // setProgress reaches onProgressChanged only when the value changes, so the labels
            // below are also set directly.
            pitch_seekbar.setProgress(sharedPreferences.getInt("pitch_Ann", 77));
            readingspeed_seekbar.setProgress(sharedPreferences.getInt("readingSpeed_Ann", 83));
            pitch_tv.setText(""+sharedPreferences.getInt("pitch_Ann", 77));
            readingspeed_tv.setText(""+sharedPreferences.getInt("readingSpeed_Ann", 83));
            silentringtone_tb.setChecked(sharedPreferences.getBoolean("silentTone_Ann", false));
            // Chooses the same label text as the silent ringtone toggle's listener.
            silentRingtone_tv.setText(sharedPreferences.getBoolean("silentTone_Ann", false) ? getResources().getString(R.string.ringenable) : getResources().getString(R.string.ringtoneandann) );
            announcervolume_seekbar.setProgress(sharedPreferences.getInt("announcervolume_Ann", maxvolume));
            announcervolume_tv.setText(""+sharedPreferences.getInt("announcervolume_Ann", maxvolume));
            // onStart has recorded the music volume; the dialogs' reloads keep that record.
            audiom.setStreamVolume(AudioManager.STREAM_MUSIC,sharedPreferences.getInt("announcervolume_Ann", maxvolume), 0);
           
	}
	


	/**
	 * Each overload opens its own editor and uses commit, which writes synchronously before
	 * returning.
	 */
	private void savePreferences(String key, boolean value) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	private void savePreferences(String key, String value) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * Used by the three seek bars for pitch, speech rate and announcer volume.
	 */
	private void savePreferences(String key, int value) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		Editor editor = sharedPreferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	/**
	 * Removes every key, not only those this screen writes, so every later read falls back to its
	 * default.
	 */
	private void clearAll(){
		
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		Editor editor = sharedPreferences.edit();
		editor.clear();
		editor.commit();
	}
	
	
	
	/**
	 * Confirm dialog for resetting. No only dismisses it; yes calls resetAllPrefs, which finishes
	 * and relaunches the activity.
	 */
	private void showResetDialogView(String title) {

		final Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
				this, android.R.style.Theme_Translucent));
	
		View v=getLayoutInflater().inflate(R.layout.resetdialog,null);
		builder.setView(v);
		
		final Dialog dialog = builder.create();
		TextView dialogTitle_tv=(TextView)v.findViewById(R.id.dialogTitle_tv);
		Button yes_btn = (Button) v.findViewById(R.id.yes_btn);
		Button no_btn = (Button) v.findViewById(R.id.no_btn);
	  	
		dialogTitle_tv.setText(title);
		  
		no_btn.setOnClickListener(new OnClickListener() {
		  		
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					
				}
			});
		  	
		yes_btn.setOnClickListener(new OnClickListener() {
		 		
				@Override
				public void onClick(View v) {
					   resetAllPrefs();
				}
			});
			
			dialog.show();		
	}
	
	
	
	/**
	 * Reuses the reset dialog's layout, replacing its title and message text to offer engine
	 * installation.
	 */
	private void showTTSDialog() {

		final Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
				this, android.R.style.Theme_Translucent));
	
		View v=getLayoutInflater().inflate(R.layout.resetdialog,null);
		builder.setView(v);
		
		final Dialog dialog = builder.create();
		TextView dialogTitle_tv=(TextView)v.findViewById(R.id.dialogTitle_tv);
		TextView reset_tv=(TextView)v.findViewById(R.id.reset_tv);
		Button yes_btn = (Button) v.findViewById(R.id.yes_btn);
		Button no_btn = (Button) v.findViewById(R.id.no_btn);
	  	
		dialogTitle_tv.setText("Install TTS");
		reset_tv.setText("Please install Text to Speech from Play Store to proceed");
		  
		no_btn.setOnClickListener(new OnClickListener() {
		  		
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					
				}
			});
		  	
		yes_btn.setOnClickListener(new OnClickListener() {
		 		
				@Override
				public void onClick(View v) {
					 try {

							Intent installIntent = new Intent();
						    // If no activity handles the install action, startActivity throws and
						    // the catch below shows a toast instead.
						    installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
						    startActivity(installIntent);
						} catch (Exception e) {
						    Toast.makeText(getApplicationContext(), "Install TTS GOOGLE PLAY", 2000).show();
						}
				}
			});
			
			dialog.show();		
	}
	

}
