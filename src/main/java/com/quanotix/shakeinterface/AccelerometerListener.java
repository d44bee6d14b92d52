/*
 * Callback contract that receives three-axis acceleration values and a single shake force value.
 */
package com.quanotix.shakeinterface;

/**
 * Interface for a listener that will be called when acceleration changes
 * and shake events are detected.
 */
public interface AccelerometerListener {
	
	/**
	 * Receives one float per axis for each reported change.
	 */
	void onAccelerationChanged(float x, float y, float z);
	void onShake(float force);
}
