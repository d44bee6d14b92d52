/*
 * Shows the static help layout and holds no other logic.
 */
package com.quanotix.callannouncer;

import android.app.Activity;
import android.os.Bundle;

public class HowItWorks extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.howitworks);
	}
}
