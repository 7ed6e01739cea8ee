/*
 * Exercises StepDetector under Robolectric by pushing accelerometer and orientation events through
 * the shadow SensorManager and recording each reported step (threshold value, raw heading, wrapped
 * heading) in steps. Most tests cancel the detector's timer and call update() by hand through
 * sample(), which overwrites linearAcceleration before each pass, so magnitudes and timing are
 * exact. The first test instead lets the timer run while feed() sends samples in real time.
 * tearDown stops the detector so no listener or timer carries over into the next test.
 */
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
    /**
     * Copy-on-write so the test can read the list while the detector's timer may still be adding
     * to it.
     */
    private final List<double[]> steps = new CopyOnWriteArrayList<>();
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
    private ShadowSensorManager sensors;
    private StepDetector detector;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        sensors = shadowOf(context.getSystemService(SensorManager.class));
        sensors.addSensor(accelerometer);
        sensors.addSensor(orientation);
        // Only the value and the two headings are kept; the time argument is dropped.
        detector = new StepDetector(context, (val, sensorHeading, heading, time) ->
                steps.add(new double[]{val, sensorHeading, heading}));
    }

    @After
    public void tearDown() {
        detector.stop();
    }

    private void send(Sensor sensor, float... values) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build());
    }

    /** Accelerometer samples every 20 ms for the given time: gravity plus extra on z. */
    private void feed(long millis, float extra) throws InterruptedException {
        // Wall-clock loop of roughly millis/20 samples, e.g. 100 ms gives about five, so counts in
        // the first test depend on real timing.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            send(accelerometer, 0, 0, G + extra);
            Thread.sleep(20);
        }
    }

    /** Started with its timer stopped and warmed up: each magnitude is one pass of update(). */
    private void startByHand() {
        detector.start();
        // With the timer cancelled, update() runs only when the test calls it; the twenty gravity
        // samples pass the warm-up shown in nothingCountsBeforeTwentyAccelerometerSamples.
        detector.timer.cancel();
        for (int i = 0; i < 20; i++) {
            send(accelerometer, 0, 0, G);
        }
    }

    private void sample(double... magnitudes) {
        for (double magnitude : magnitudes) {
            // Setting the field directly makes the magnitude seen by update() exactly the given
            // value on z.
            detector.linearAcceleration = new float[]{0, 0, (float) magnitude};
            detector.update();
        }
    }

    @Test
    public void countsWalkingStepsWithHeadingAndStops() throws Exception {
        detector.start();
        assertTrue(sensors.hasListener(detector.sensorListener, accelerometer));
        assertTrue(sensors.hasListener(detector.sensorListener, orientation));
        // Before anything is counted the step count reads -1 and the motion flags read 1.
        assertEquals(-1, detector.getStepCount());
        assertEquals(1, detector.getMotionFlags());

        send(orientation, 90, 0, 0);
        // 1.2 s of plain gravity lets the detector settle, after which the count reads 0 with no
        // step taken.
        feed(1200, 0);
        assertEquals(0, detector.getStepCount());
        detector.clearMotionFlags();
        assertEquals(0, detector.getMotionFlags());

        // Each cycle is a 100 ms burst of 10 m/s² above gravity, then 500 ms at rest, giving one
        // step per cycle, each reported with the 90° heading both raw and wrapped.
        for (int i = 0; i < 4; i++) {
            feed(100, 10);
            feed(500, 0);
        }
        assertEquals(4, detector.getStepCount());
        assertEquals(1, detector.getMotionFlags());
        assertEquals(90, detector.getLastHeading(), 0);
        assertEquals(4, steps.size());
        for (double[] step : steps) {
            // Every threshold must lie in the 0.5–0.85 range that
            // eachStepGivesAClampedThresholdAndAWrappedHeading checks exactly.
            assertTrue(step[0] >= 0.5 && step[0] <= 0.85);
            assertEquals(90, step[1], 0);
            assertEquals(90, step[2], 0);
        }

        detector.stop();
        assertFalse(sensors.hasListener(detector.sensorListener));
        // After stop no listener receives events, so these bursts leave the count at 4.
        feed(700, 10);
        assertEquals(4, detector.getStepCount());
    }

    @Test
    public void nothingCountsBeforeTwentyAccelerometerSamples() {
        detector.start();
        detector.timer.cancel();
        for (int i = 0; i < 19; i++) {
            send(accelerometer, 0, 0, G);
            send(orientation, 0, 0, 0);
        }
        // After 19 gravity samples the z component is expected to be G·0.8^19, so it shrinks by a
        // factor of 0.8 with each sample.
        assertEquals(G * Math.pow(0.8, 19), detector.linearAcceleration[2], 1e-4);
        sample(5, 0);
        assertEquals(-1, detector.getStepCount());
        assertEquals(1, detector.getMotionFlags());

        // With only 19 samples the 5-to-0 fall counted nothing; the twentieth sample makes the
        // same fall count, taking the count from -1 straight to 1.
        send(accelerometer, 0, 0, G);
        sample(5, 0);
        assertEquals(1, detector.getStepCount());
    }

    @Test
    public void aStepNeedsAFallOverOnePointSixAndMoreThan440Ms() throws Exception {
        startByHand();
        // A peak of 2 falling to 0.5 (a fall of 1.5) is not a step; 2.2 to 0.5 (1.7) is over 1.6
        // and counts.
        sample(2, 0.5);
        assertEquals(0, detector.getStepCount());
        sample(2.2, 0.5);
        assertEquals(1, detector.getStepCount());
        sample(5, 0);
        assertEquals(1, detector.getStepCount());
        // The fall from 5 right after the first step is ignored; after a 450 ms sleep, which is
        // past 440 ms, the same fall counts.
        Thread.sleep(450);
        sample(5, 0);
        assertEquals(2, detector.getStepCount());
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

        // The falls of 1.7, 4.0 and 81 give thresholds 0.5, √2·0.42 ≈ 0.594 and 0.85, showing the
        // value is clamped to 0.5–0.85; after forty quiet samples of 0.5 the final 81.5 peak gives
        // 0.5 again.
        assertEquals(4, steps.size());
        // Headings wrap: −90 becomes 270 and 400 becomes 40, while 360 is kept as 360.
        assertArrayEquals(new double[]{0.5, -90, 270}, steps.get(0), 1e-6);
        assertArrayEquals(new double[]{Math.sqrt(2) * 0.42, 400, 40}, steps.get(1), 1e-6);
        assertArrayEquals(new double[]{0.85, 360, 360}, steps.get(2), 1e-6);
        assertEquals(0.5, steps.get(3)[0], 1e-6);
        assertEquals(360, detector.getLastHeading(), 0);
    }

    @Test
    public void stateTurnsOnAtAVariedWindowAndStaysOn() {
        startByHand();
        // With the motion state forced to 0, 31 flat samples leave the flags clear.
        detector.motionState = 0;
        detector.clearMotionFlags();
        for (int i = 0; i < 31; i++) {
            sample(0.5);
        }
        assertEquals(0, detector.getMotionFlags());

        for (int i = 0; i < 15; i++) {
            sample(0.5, 2);
        }
        assertEquals(0, detector.getMotionFlags());
        // Fifteen alternating pairs (30 samples) do not set the flag; this 31st sample after the
        // flat run does.
        sample(0.5);
        assertEquals(1, detector.getMotionFlags());

        detector.clearMotionFlags();
        // Once on, the state stays on: a further 31 flat samples still leave the flag set after
        // clearing.
        for (int i = 0; i < 31; i++) {
            sample(0.5);
        }
        assertEquals(1, detector.getMotionFlags());
    }
}
