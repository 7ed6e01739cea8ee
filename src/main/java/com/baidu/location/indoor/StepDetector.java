package com.baidu.location.indoor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

import com.baidu.location.indoor.mapversion.HeadingSource;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

/**
 * Step detector: update() turns the acceleration in linearAcceleration and the orientation in
 * orientation into step events. A step has a magnitude threshold and a heading, and is passed to
 * the listener.
 */
public class StepDetector {
    double[] P;
    private float[] gravity;
    double[] orientation;
    SensorManager sensorManager;
    int w;
    private Sensor accelerometer;
    float[] linearAcceleration;
    private Sensor gyroscope;
    private int minStepInterval;
    private StepListener listener;
    private boolean m;
    public SensorEventListener sensorListener;
    private double[] window;
    private int windowIndex;
    private int windowSize;
    int N;
    private int stepCount;
    private long lastStepTime;
    private int spanSamples;
    private double lastHeading;
    private int motionFlags;
    private int L;
    private double minThreshold;  // 加速度模变化最小阈值
    private double maxThreshold; // 加速度模变化阈值的上限
    private double E;
    private float headingOffset;
    int accelerometerSamples;
    private double threshold; // 加速度模值变化的阈值
    private double spanMax;
    private double spanMin;
    private double thresholdFactor; // 计算加速度模变化阈值时的factor值
    private double fallThreshold;  // 判定一步时加速度模回落幅度的阈值
    private final long updatePeriod;
    private boolean l;
    private double[] magnitudes;
    private int magnitudeIndex;
    private int sensorDelay;
    volatile int motionState;
    boolean hasHeading;
    private int O;
    Sensor orientationSensor;
    private boolean started;
    boolean k;
    private String sensorFlags;
    Timer timer;

    public interface StepListener {
        // val:加速度模变化的阈值，sensorHeading:传感器角度，heading:最终选定的角度，startTime:时间戳
        public void onStep(double val, double sensorHeading, double heading, long startTime);
    }

    private StepDetector(Context context, int sensorDelay) {
        // 初始化常量
        this.updatePeriod = 30;
        this.minStepInterval = 440;
        this.fallThreshold = 1.6;
        this.k = true;
        this.l = false;
        this.m = false;
        this.motionState = 1;
        this.motionFlags = 1;
        gravity = new float[3];
        linearAcceleration = new float[]{0.0F, 0.0F, 0.0F};
        orientation = new double[]{0, 0, 0};
        this.windowSize = 31;
        this.window = new double[windowSize];
        this.windowIndex = 0;
        this.magnitudes = new double[6];
        this.magnitudeIndex = 0;
        this.lastStepTime = 0L;
        this.stepCount = 0;
        this.spanSamples = 0;
        this.E = 0.0D;
        this.spanMax = 0.0D;
        this.spanMin = 100.0D;
        this.minThreshold = 0.50D;
        this.threshold = minThreshold;
        this.maxThreshold = 0.85D;
        this.thresholdFactor = 0.420D;
        this.L = -1;
        this.headingOffset = 0.0F;
        this.N = 20;
        this.O = 0;
        this.P = new double[N];
        this.hasHeading = false;
        this.lastHeading = -1;
        this.sensorFlags = null;
        this.sensorListener = new StepSensorListener(this);

        try {
            this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            this.sensorDelay = sensorDelay;
            this.accelerometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            this.orientationSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            if (HeadingSource.isRunning()) {
                this.gyroscope = this.sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            }

            this.buildSensorFlags();
        } catch (Exception e) {
            ;
        }

    }

    public StepDetector(Context context, StepListener listener) {
        this(context, 1);
        this.listener = listener;
    }

    /**
     * Interpolates angles along the shorter arc. The result is not wrapped:
     * interpolateAngle(350, 10, 0.5) gives 360.0 and interpolateAngle(10, 350, 0.5) gives 0.0.
     */
    private double interpolateAngle(double from, double to, double fraction) {
        double diff = to - from;
        if (diff < -180.0D) {
            diff += 360.0D;
        } else if (diff > 180.0D) {
            diff -= 360.0D;
        }

        return from + fraction * diff;
    }

    /**
     * Sample variance (divides by len - 1). For the 31-slot window this divides by 30. A single
     * value gives 0/0, which is NaN.
     */
    private double variance(double[] values) {
        int len = values.length;
        double sum = 0.0D;

        for (int i = 0; i < len; ++i) {
            sum += values[i];
        }

        double mean = sum / (double) len;
        double sumSquares = 0.0D;

        for (int j = 0; j < len; ++j) {
            sumSquares += (values[j] - mean) * (values[j] - mean);
        }

        return sumSquares / (double) (len - 1);
    }

    /**
     * Six-slot ring of recent magnitudes. magnitudeIndex always stays in 0..5 and points at the
     * next slot to write, so the newest sample is at magnitudeIndex - 1.
     */
    private void addMagnitude(double sample) {
        this.magnitudes[this.magnitudeIndex % 6] = sample;
        ++this.magnitudeIndex;
        this.magnitudeIndex %= 6;
    }

    /**
     * ORs flags into motionFlags. clearMotionFlags() clears them and getMotionFlags() reports them.
     */
    private synchronized void addMotionFlag(int stateFlag) {
        this.motionFlags |= stateFlag;
    }

    /**
     * gravity is an exponential average with weight 0.8 on the old value. The return value is the
     * input minus that average. Starting from gravity = 0, x = 10 gives gravity[0] = 2 and an
     * output of 8.
     */
    float[] removeGravity(float x, float y, float z) {
        float[] filterValues = new float[3];
        float factor = 0.80F;
        float smoothingFactor = 1.0F - factor;
        this.gravity[0] = factor * this.gravity[0] + smoothingFactor * x;
        this.gravity[1] = factor * this.gravity[1] + smoothingFactor * y;
        this.gravity[2] = factor * this.gravity[2] + smoothingFactor * z;
        filterValues[0] = x - this.gravity[0];
        filterValues[1] = y - this.gravity[1];
        filterValues[2] = z - this.gravity[2];
        return filterValues;
    }

    /**
     * Adding 12 keeps the index non-negative. With magnitudeIndex = 0 the newest value is slot 5,
     * and i = 5 reads slot 0.
     */
    private boolean hasFallOver(double threshold) {
        // 最近5个加速度模中是否有比最新值大出threshold以上的
        boolean flag = false;
        for (int i = 1; i <= 5; ++i) {
            double bufferValue = this.magnitudes[(this.magnitudeIndex - 1 - i + 6 + 6) % 6];
            double historyValue = this.magnitudes[(this.magnitudeIndex - 1 + 6) % 6];
            if (bufferValue - historyValue > threshold) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Values at or below 1e-7, including all negatives, count as zero.
     */
    final boolean i() {
        // P中是否有非零的值
        boolean flag = false;
        for (int i = 0; i < this.N; ++i) {
            if (this.P[i] > 1.0E-7D) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Builds one '0'/'1' character per mapped sensor type, marked '1' when the device lists that
     * type. The result has 7 characters below SDK 18 and 9 from SDK 18 on. On an exception
     * sensorFlags stays null.
     */
    private void buildSensorFlags() {
        try {
            List<Sensor> sensors = this.sensorManager.getSensorList(Sensor.TYPE_ALL);
            HashMap<Integer, Integer> hashMap = new HashMap<>();
            hashMap.put(Sensor.TYPE_ACCELEROMETER, 0);
            hashMap.put(Sensor.TYPE_LINEAR_ACCELERATION, 1);
            hashMap.put(Sensor.TYPE_GRAVITY, 2);
            hashMap.put(Sensor.TYPE_GYROSCOPE, 3);
            hashMap.put(Sensor.TYPE_MAGNETIC_FIELD, 4);
            hashMap.put(Sensor.TYPE_ROTATION_VECTOR, 5);
            hashMap.put(Sensor.TYPE_PRESSURE, 6);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                hashMap.put(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED, 7);
                hashMap.put(Sensor.TYPE_GYROSCOPE_UNCALIBRATED, 8);
            }

            int len = hashMap.size();
            char[] chars = new char[len];

            Iterator<Sensor> iterator;
            int i;
            for (i = 0; i < len; ++i) {
                chars[i] = '0';
            }

            iterator = sensors.iterator();
            while (iterator.hasNext()) {
                Sensor sensor = iterator.next();
                int j = sensor.getType();
                if (hashMap.get(j) != null) {
                    i = hashMap.get(j);
                    if (i < len) {
                        chars[i] = '1';
                    }
                }
            }
            this.sensorFlags = new String(chars);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void k() {
        this.k = false;
    }

    /**
     * Does nothing until accelerometerSamples reaches 20 and start() has started sampling. Copies
     * linearAcceleration and orientation so the rest of this pass sees one consistent set of
     * readings.
     */
    final void update() {
        if (this.accelerometerSamples < 20) {
            return;
        }

        if (!this.started) {
            return;
        }

        long timestamp = System.currentTimeMillis();
        float[] accel = new float[3];
        System.arraycopy(this.linearAcceleration, 0, accel, 0, 3);
        double[] orientData = new double[3];
        System.arraycopy(this.orientation, 0, orientData, 0, 3);

        // spanSamples counts samples since the last step, and spanMax/spanMin hold the largest and
        // smallest magnitude in that span.
        double magnitude = Math.sqrt((double) (accel[0] * accel[0] + accel[1] * accel[1] + accel[2] * accel[2]));
        this.window[this.windowIndex] = magnitude;
        this.addMagnitude(magnitude);
        ++this.spanSamples;
        if (magnitude > this.spanMax) {
            this.spanMax = magnitude;
        } else if (magnitude < this.spanMin) {
            this.spanMin = magnitude;
        }

        ++this.windowIndex;
        double variance;
        // Every 31 samples the window variance sets the state. motionState stays 0 only if it was
        // already 0 and the variance is under 0.3. This block alone never moves motionState from 1
        // back to 0, and addMotionFlag(0) leaves motionFlags unchanged.
        if (this.windowIndex == this.windowSize) {
            this.windowIndex = 0;
            variance = this.variance(this.window);
            if (this.motionState == 0 && variance < 0.3D) {
                this.addMotionFlag(0);
                this.motionState = 0;
            } else {
                this.addMotionFlag(1);
                this.motionState = 1;
            }
        }

        // A step needs more than minStepInterval (440) ms since the last one. It also needs one of
        // the five earlier magnitudes to exceed the newest by more than fallThreshold (1.6).
        if (timestamp - this.lastStepTime > (long) this.minStepInterval) {
            if (this.hasFallOver(this.fallThreshold)) {
                ++this.stepCount;
                this.lastStepTime = timestamp;
                // From here on variance holds the heading, not a variance.
                variance = orientData[0];
                double trueHeading = orientData[0];
                boolean methodB = false;
                // Uses the heading from HeadingSource when available. A NaN or negative value from
                // HeadingSource falls back to the orientation sensor.
                if (this.k && this.l && HeadingSource.isRunning()) {
                    double[] methodData = HeadingSource.getHeadingData();
                    variance = methodData[0];
                    if (Double.isNaN(variance) || variance < 0.0D) {
                        variance = orientData[0];
                    }
                    methodB = true;
                }

                // Threshold is the fourth root of the range times thresholdFactor, clamped to
                // [minThreshold, maxThreshold] = [0.5, 0.85]. Range 4 gives 1.414 * 0.42 = 0.594,
                // and range 16 gives 0.84.
                if (this.spanSamples < 40 && this.spanSamples > 0) {
                    this.threshold = Math.sqrt(Math.sqrt(this.spanMax - this.spanMin)) * this.thresholdFactor;
                    if (this.threshold > this.maxThreshold) {
                        this.threshold = this.maxThreshold;
                    } else if (this.threshold < this.minThreshold) {
                        this.threshold = this.minThreshold;
                    }
                } else {
                    this.threshold = this.minThreshold;
                }

                // A single correction in each direction, so the headingOffset must stay within one
                // turn. Exactly 360 is kept as is.
                variance += (double) this.headingOffset;
                if (variance > 360.0D) {
                    variance -= 360.0D;
                }

                if (variance < 0.0D) {
                    variance += 360.0D;
                }

                // Restarts the span so the next step's range and sample count begin at this
                // sample.
                this.spanSamples = 1;
                this.spanMin = magnitude;
                this.spanMax = magnitude;
                this.lastHeading = variance;
                if (this.hasHeading || methodB) {
                    this.listener.onStep(this.threshold, trueHeading, variance, timestamp);
                }
            }
        }

    }

    /**
     * Repeated calls do nothing once started is true. The timer first runs after 500 ms and then
     * every 30 ms. Its thread is not a daemon, so stop() has to cancel it.
     */
    public void start() {
        if (!this.started) {
            if (this.accelerometer != null) {
                try {
                    this.sensorManager.registerListener(this.sensorListener, this.accelerometer, this.sensorDelay);
                } catch (Exception e) {
                    this.k = false;
                }

                this.timer = new Timer("UpdateData", false);
                UpdateTask timerTask = new UpdateTask(this);
                this.timer.schedule(timerTask, 500L, this.updatePeriod);
                this.started = true;
            }

            if (this.orientationSensor != null) {
                try {
                    this.sensorManager.registerListener(this.sensorListener, this.orientationSensor, this.sensorDelay);
                } catch (Exception e) {
                    this.k = false;
                }
            }
        }

    }

    /**
     * The first true after starting clears k. m blocks a repeat until stop() resets m, while k itself
     * is not set back.
     */
    public void a(boolean paused) {
        this.l = paused;
        if (this.l && !this.m) {
            this.k();
            this.m = true;
        }

    }

    public void stop() {
        if (this.started) {
            this.started = false;

            try {
                this.sensorManager.unregisterListener(this.sensorListener);
            } catch (Exception e) {
                ;
            }

            this.timer.cancel();
            this.timer.purge();
            this.timer = null;
            this.m = false;
            if (HeadingSource.isRunning()) {
                HeadingSource.stop();
            }
        }

    }

    /**
     * Reports 1 until 20 warm-up samples are reached. getStepCount() reports -1 for the same case.
     */
    public synchronized int getMotionFlags() {
        if (this.accelerometerSamples < 20) {
            return 1;
        }

        return this.motionFlags;
    }

    public synchronized int getStepCount() {
        if (this.accelerometerSamples < 20) {
            return -1;
        }

        return this.stepCount;
    }

    public double getLastHeading() {
        return this.lastHeading;
    }

    public synchronized void clearMotionFlags() {
        this.motionFlags = 0;
    }

    public boolean g() {
        return this.l;
    }

    protected String getSensorFlags() {
        return this.sensorFlags;
    }
}
