package com.baidu.location.indoor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class StepDetectorTest {
    private static final float G = SensorManager.GRAVITY_EARTH;
    private final List<double[]> steps = new CopyOnWriteArrayList<>();
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
    private ShadowSensorManager sensors;
    private n detector;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        sensors = shadowOf(context.getSystemService(SensorManager.class));
        sensors.addSensor(accelerometer);
        sensors.addSensor(orientation);
        detector = new n(context, (val, sensorHeading, heading, time) ->
                steps.add(new double[]{val, sensorHeading, heading}));
    }

    @After
    public void tearDown() {
        detector.b();
    }

    private void send(Sensor sensor, float... values) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build());
    }

    /** Accelerometer samples every 20 ms for the given time: gravity plus extra on z. */
    private void feed(long millis, float extra) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            send(accelerometer, 0, 0, G + extra);
            Thread.sleep(20);
        }
    }

    /** Started with its timer stopped and warmed up: each magnitude is one pass of l(). */
    private void startByHand() {
        detector.a();
        detector.a.cancel();
        for (int i = 0; i < 20; i++) {
            send(accelerometer, 0, 0, G);
        }
    }

    private void sample(double... magnitudes) {
        for (double magnitude : magnitudes) {
            detector.q = new float[]{0, 0, (float) magnitude};
            detector.l();
        }
    }

    @Test
    public void countsWalkingStepsWithHeadingAndStops() throws Exception {
        detector.a();
        assertTrue(sensors.hasListener(detector.b, accelerometer));
        assertTrue(sensors.hasListener(detector.b, orientation));
        assertEquals(-1, detector.d());
        assertEquals(1, detector.c());

        send(orientation, 90, 0, 0);
        feed(1200, 0);
        assertEquals(0, detector.d());
        detector.f();
        assertEquals(0, detector.c());

        for (int i = 0; i < 4; i++) {
            feed(100, 10);
            feed(500, 0);
        }
        assertEquals(4, detector.d());
        assertEquals(1, detector.c());
        assertEquals(90, detector.e(), 0);
        assertEquals(4, steps.size());
        for (double[] step : steps) {
            assertTrue(step[0] >= 0.5 && step[0] <= 0.85);
            assertEquals(90, step[1], 0);
            assertEquals(90, step[2], 0);
        }

        detector.b();
        assertFalse(sensors.hasListener(detector.b));
        feed(700, 10);
        assertEquals(4, detector.d());
    }

    @Test
    public void nothingCountsBeforeTwentyAccelerometerSamples() {
        detector.a();
        detector.a.cancel();
        for (int i = 0; i < 19; i++) {
            send(accelerometer, 0, 0, G);
            send(orientation, 0, 0, 0);
        }
        assertEquals(G * Math.pow(0.8, 19), detector.q[2], 1e-4);
        sample(5, 0);
        assertEquals(-1, detector.d());
        assertEquals(1, detector.c());

        send(accelerometer, 0, 0, G);
        sample(5, 0);
        assertEquals(1, detector.d());
    }

    @Test
    public void aStepNeedsAFallOverOnePointSixAndMoreThan440Ms() throws Exception {
        startByHand();
        sample(2, 0.5);
        assertEquals(0, detector.d());
        sample(2.2, 0.5);
        assertEquals(1, detector.d());
        sample(5, 0);
        assertEquals(1, detector.d());
        Thread.sleep(450);
        sample(5, 0);
        assertEquals(2, detector.d());
        // Without an orientation sample (and no second heading source) steps are counted, not reported.
        assertTrue(steps.isEmpty());
    }

    @Test
    public void eachStepGivesAClampedThresholdAndAWrappedHeading() throws Exception {
        startByHand();
        send(orientation, -90, 0, 0);
        sample(2.2, 0.5);
        Thread.sleep(450);
        send(orientation, 400, 0, 0);
        sample(4.5, 0.5);
        Thread.sleep(450);
        send(orientation, 360, 0, 0);
        sample(81.5, 0.5);
        Thread.sleep(450);
        for (int i = 0; i < 40; i++) {
            sample(0.5);
        }
        sample(81.5, 0.5);

        assertEquals(4, steps.size());
        assertArrayEquals(new double[]{0.5, -90, 270}, steps.get(0), 1e-6);
        assertArrayEquals(new double[]{Math.sqrt(2) * 0.42, 400, 40}, steps.get(1), 1e-6);
        assertArrayEquals(new double[]{0.85, 360, 360}, steps.get(2), 1e-6);
        assertEquals(0.5, steps.get(3)[0], 1e-6);
        assertEquals(360, detector.e(), 0);
    }

    @Test
    public void stateTurnsOnAtAVariedWindowAndStaysOn() {
        startByHand();
        detector.n = 0;
        detector.f();
        for (int i = 0; i < 31; i++) {
            sample(0.5);
        }
        assertEquals(0, detector.c());

        for (int i = 0; i < 15; i++) {
            sample(0.5, 2);
        }
        assertEquals(0, detector.c());
        sample(0.5);
        assertEquals(1, detector.c());

        detector.f();
        for (int i = 0; i < 31; i++) {
            sample(0.5);
        }
        assertEquals(1, detector.c());
    }
}
