/*
 * A single static SensorEventListener passes every accelerometer reading to whichever
 * AccelerometerListener startListening stored. It also divides the reading's magnitude by gravity
 * to decide whether to call onShake. isSupported must run before startListening, because it is
 * what sets sensorManager. stopListening unregisters and then clears the listener, so isListening
 * turns false.
 */
package com.quanotix.shakeinterface;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Hands every accelerometer reading to one AccelerometerListener, and calls its onShake when the
 * reading's force passes SHAKE_FORCE. isSupported keeps the sensor service that startListening
 * registers with, so it is called first.
 */
public class AccelerometerManager {

	/**
	 * Force, in multiples of gravity, above which a reading counts as a shake. A phone at rest
	 * reads 1.
	 */
	private static final float SHAKE_FORCE = 2.5f;
	private static SensorManager sensorManager;
	private static AccelerometerListener listener;

	private static SensorEventListener sensorEventListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			float x = event.values[0], y = event.values[1], z = event.values[2];
			listener.onAccelerationChanged(x, y, z);
			// (3g, 0, g) gives sqrt(10) ≈ 3.16, which is a shake. (g, g, g) gives sqrt(3) ≈ 1.73,
			// which is not.
			float force = (float) Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
			if (force > SHAKE_FORCE) {
				listener.onShake(force);
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	public static boolean isSupported(Context context) {
		// The service is stored as a side effect, and startListening and stopListening reuse it.
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		return sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
	}

	public static boolean isListening() {
		return listener != null;
	}

	public static void startListening(AccelerometerListener accelerometerListener) {
		listener = accelerometerListener;
		sensorManager.registerListener(sensorEventListener,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
	}

	public static void stopListening() {
		sensorManager.unregisterListener(sensorEventListener);
		// Unregistering before clearing the listener keeps a late reading from being handed to a
		// null listener.
		listener = null;
	}
}
