package com.baidu.location.indoor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Sensor listener of step detector n: accelerometer samples pass through n's filter into q and
 * count towards the warm-up v; orientation samples go to r and let steps be reported (Q). Each sample replaces the whole array,
 * so l() copies one complete reading.
 */
class o implements SensorEventListener {
    private final n a;

    o(n detector) {
        this.a = detector;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                this.a.q = this.a.a(values[0], values[1], values[2]);
                ++this.a.v;
                break;
            case Sensor.TYPE_ORIENTATION:
                this.a.r = new double[]{values[0], values[1], values[2]};
                // With a heading at hand, l() reports each step to the listener.
                this.a.Q = true;
                break;
            default:
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
