package com.baidu.location.indoor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Sensor listener of the step detector: accelerometer samples pass through its gravity filter into
 * linearAcceleration and count towards the warm-up accelerometerSamples; orientation samples go to
 * orientation and let steps be reported (hasHeading). Each sample replaces the whole array, so
 * update() copies one complete reading.
 */
class StepSensorListener implements SensorEventListener {
    private final StepDetector detector;

    StepSensorListener(StepDetector detector) {
        this.detector = detector;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                this.detector.linearAcceleration = this.detector.removeGravity(values[0], values[1], values[2]);
                ++this.detector.accelerometerSamples;
                break;
            case Sensor.TYPE_ORIENTATION:
                this.detector.orientation = new double[]{values[0], values[1], values[2]};
                // With a heading at hand, update() reports each step to the listener.
                this.detector.hasHeading = true;
                break;
            default:
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
