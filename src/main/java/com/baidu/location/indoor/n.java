package com.baidu.location.indoor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

import com.baidu.location.indoor.mapversion.a_2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

/**
 * Step detector: l() turns the acceleration in q and the orientation in r into step events. A step
 * has a magnitude threshold and a heading, and is passed to listener c.
 */
public class n {
    double[] P;
    private float[] p;
    double[] r;
    SensorManager d;
    int w;
    private Sensor g;
    float[] q;
    private Sensor i;
    private int A;
    private a c;
    private boolean m;
    public SensorEventListener b;
    private double[] t;
    private int u;
    private int s;
    int N;
    private int C;
    private long B;
    private int D;
    private double R;
    private int o;
    private int L;
    private double H;  // 加速度模变化最小阈值
    private double J; // 加速度模变化阈值的上限
    private double E;
    private float M;
    int v;
    private double I; // 加速度模值变化的阈值
    private double F;
    private double G;
    private double K; // 计算加速度模变化阈值时的factor值
    private double z;  // 判定一步时加速度模回落幅度的阈值
    private final long j;
    private boolean l;
    private double[] x;
    private int y;
    private int f;
    volatile int n;
    boolean Q;
    private int O;
    Sensor h;
    private boolean e;
    boolean k;
    private String S;
    Timer a;

    public interface a {
        // val:加速度模变化的阈值，sensorHeading:传感器角度，heading:最终选定的角度，startTime:时间戳
        public void a(double val, double sensorHeading, double heading, long startTime);
    }

    private n(Context context, int sensorDelay) {
        // 初始化常量
        this.j = 30;
        this.A = 440;
        this.z = 1.6;
        this.k = true;
        this.l = false;
        this.m = false;
        this.n = 1;
        this.o = 1;
        p = new float[3];
        q = new float[]{0.0F, 0.0F, 0.0F};
        r = new double[]{0, 0, 0};
        this.s = 31;
        this.t = new double[s];
        this.u = 0;
        this.x = new double[6];
        this.y = 0;
        this.B = 0L;
        this.C = 0;
        this.D = 0;
        this.E = 0.0D;
        this.F = 0.0D;
        this.G = 100.0D;
        this.H = 0.50D;
        this.I = H;
        this.J = 0.85D;
        this.K = 0.420D;
        this.L = -1;
        this.M = 0.0F;
        this.N = 20;
        this.O = 0;
        this.P = new double[N];
        this.Q = false;
        this.R = -1;
        this.S = null;
        this.b = new o(this);

        try {
            this.d = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            this.f = sensorDelay;
            this.g = this.d.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            this.h = this.d.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            if (a_2.b()) {
                this.i = this.d.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            }

            this.j();
        } catch (Exception localException) {
            ;
        }

    }

    public n(Context context, a listener) {
        this(context, 1);
        this.c = listener;
    }

    /**
     * Interpolates angles along the shorter arc. The result is not wrapped: a(350, 10, 0.5) gives
     * 360.0 and a(10, 350, 0.5) gives 0.0.
     */
    private double a(double from, double to, double fraction) {
        double diff = to - from;
        if (diff < -180.0D) {
            diff += 360.0D;
        } else if (diff > 180.0D) {
            diff -= 360.0D;
        }

        return from + fraction * diff;
    }

    /**
     * Sample variance (divides by len - 1). For the 31-slot window t this divides by 30. A single
     * value gives 0/0, which is NaN.
     */
    private double a(double[] values) {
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
     * Six-slot ring of recent magnitudes. y always stays in 0..5 and points at the next slot to
     * write, so the newest sample is at y - 1.
     */
    private void a(double sample) {
        this.x[this.y % 6] = sample;
        ++this.y;
        this.y %= 6;
    }

    /**
     * ORs flags into o. f() clears them and c() reports them.
     */
    private synchronized void a(int stateFlag) {
        this.o |= stateFlag;
    }

    /**
     * p is an exponential average with weight 0.8 on the old value. The return value is the input
     * minus that average. Starting from p = 0, x = 10 gives p[0] = 2 and an output of 8.
     */
    float[] a(float x, float y, float z) {
        float[] filterValues = new float[3];
        float factor = 0.80F;
        float smoothingFactor = 1.0F - factor;
        this.p[0] = factor * this.p[0] + smoothingFactor * x;
        this.p[1] = factor * this.p[1] + smoothingFactor * y;
        this.p[2] = factor * this.p[2] + smoothingFactor * z;
        filterValues[0] = x - this.p[0];
        filterValues[1] = y - this.p[1];
        filterValues[2] = z - this.p[2];
        return filterValues;
    }

    /**
     * Adding 12 keeps the index non-negative. With y = 0 the newest value is slot 5, and i = 5
     * reads slot 0.
     */
    private boolean b(double threshold) {
        // 最近5个加速度模中是否有比最新值大出threshold以上的
        boolean flag = false;
        for (int i = 1; i <= 5; ++i) {
            double bufferValue = this.x[(this.y - 1 - i + 6 + 6) % 6];
            double historyValue = this.x[(this.y - 1 + 6) % 6];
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
     * type. The result has 7 characters below SDK 18 and 9 from SDK 18 on. On an exception S stays
     * null.
     */
    private void j() {
        try {
            List localList = this.d.getSensorList(-1);
            HashMap hashMap = new HashMap();
            hashMap.put(Sensor.TYPE_ACCELEROMETER, 0);
            hashMap.put(Sensor.TYPE_LINEAR_ACCELERATION, 1);
            hashMap.put(Sensor.TYPE_GRAVITY, 2);
            hashMap.put(Sensor.TYPE_GYROSCOPE, 3);
            hashMap.put(Sensor.TYPE_MAGNETIC_FIELD, 4);
            hashMap.put(Sensor.TYPE_ROTATION_VECTOR, 5);
            hashMap.put(Sensor.TYPE_PRESSURE, 6);
            if (Build.VERSION.SDK_INT >= 18) {
                hashMap.put(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED, 7);
                hashMap.put(Sensor.TYPE_GYROSCOPE_UNCALIBRATED, 8);
            }

            int len = hashMap.size();
            char[] chars = new char[len];

            Iterator localIterator;
            int i;
            for (i = 0; i < len; ++i) {
                chars[i] = '0';
            }

            localIterator = localList.iterator();
            while (localIterator.hasNext()) {
                Sensor localSensor = (Sensor) localIterator.next();
                int j = localSensor.getType();
                if (hashMap.get(j) != null) {
                    i = (Integer) hashMap.get(j);
                    if (i < len) {
                        chars[i] = '1';
                    }
                }
            }
            this.S = new String(chars);
        } catch (Exception localException) {
            localException.printStackTrace();
        }

    }

    private void k() {
        this.k = false;
    }

    /**
     * Does nothing until v reaches 20 and a() has started sampling. Copies q and r so the rest of
     * this pass sees one consistent set of readings.
     */
    final void l() {
        if (this.v < 20) {
            return;
        }

        if (!this.e) {
            return;
        }

        long timestamp = System.currentTimeMillis();
        float[] accel = new float[3];
        System.arraycopy(this.q, 0, accel, 0, 3);
        double[] orientData = new double[3];
        System.arraycopy(this.r, 0, orientData, 0, 3);

        // D counts samples since the last step, and F/G hold the largest and smallest magnitude in
        // that span.
        double magnitude = Math.sqrt((double) (accel[0] * accel[0] + accel[1] * accel[1] + accel[2] * accel[2]));
        this.t[this.u] = magnitude;
        this.a(magnitude);
        ++this.D;
        if (magnitude > this.F) {
            this.F = magnitude;
        } else if (magnitude < this.G) {
            this.G = magnitude;
        }

        ++this.u;
        double variance;
        // Every 31 samples the window variance sets the state. n stays 0 only if it was already 0
        // and the variance is under 0.3. This block alone never moves n from 1 back to 0, and a(0)
        // leaves o unchanged.
        if (this.u == this.s) {
            this.u = 0;
            variance = this.a(this.t);
            if (this.n == 0 && variance < 0.3D) {
                this.a(0);
                this.n = 0;
            } else {
                this.a(1);
                this.n = 1;
            }
        }

        // A step needs more than A (440) ms since the last one. It also needs one of the five
        // earlier magnitudes to exceed the newest by more than z (1.6).
        if (timestamp - this.B > (long) this.A) {
            if (this.b(this.z)) {
                ++this.C;
                this.B = timestamp;
                // From here on variance holds the heading, not a variance.
                variance = orientData[0];
                double trueHeading = orientData[0];
                boolean methodB = false;
                // Uses the heading from a_2 when available. A NaN or negative value from a_2 falls
                // back to the orientation sensor.
                if (this.k && this.l && a_2.b()) {
                    double[] methodData = a_2.c();
                    variance = methodData[0];
                    if (Double.isNaN(variance) || variance < 0.0D) {
                        variance = orientData[0];
                    }
                    methodB = true;
                }

                // Threshold is the fourth root of the range times K, clamped to [H, J] = [0.5,
                // 0.85]. Range 4 gives 1.414 * 0.42 = 0.594, and range 16 gives 0.84.
                if (this.D < 40 && this.D > 0) {
                    this.I = Math.sqrt(Math.sqrt(this.F - this.G)) * this.K;
                    if (this.I > this.J) {
                        this.I = this.J;
                    } else if (this.I < this.H) {
                        this.I = this.H;
                    }
                } else {
                    this.I = this.H;
                }

                // A single correction in each direction, so the offset M must stay within one
                // turn. Exactly 360 is kept as is.
                variance += (double) this.M;
                if (variance > 360.0D) {
                    variance -= 360.0D;
                }

                if (variance < 0.0D) {
                    variance += 360.0D;
                }

                // Restarts the span so the next step's range and sample count begin at this
                // sample.
                this.D = 1;
                this.G = magnitude;
                this.F = magnitude;
                this.R = variance;
                if (this.Q || methodB) {
                    this.c.a(this.I, trueHeading, variance, timestamp);
                }
            }
        }

    }

    /**
     * Repeated calls do nothing once e is true. The timer first runs after 500 ms and then every
     * 30 ms. Its thread is not a daemon, so b() has to cancel it.
     */
    public void a() {
        if (!this.e) {
            if (this.g != null) {
                try {
                    this.d.registerListener(this.b, this.g, this.f);
                } catch (Exception e) {
                    this.k = false;
                }

                this.a = new Timer("UpdateData", false);
                p timerTask = new p(this);
                this.a.schedule(timerTask, 500L, this.j);
                this.e = true;
            }

            if (this.h != null) {
                try {
                    this.d.registerListener(this.b, this.h, this.f);
                } catch (Exception localException1) {
                    this.k = false;
                }
            }
        }

    }

    /**
     * The first true after starting clears k. m blocks a repeat until b() resets m, while k itself
     * is not set back.
     */
    public void a(boolean paused) {
        this.l = paused;
        if (this.l && !this.m) {
            this.k();
            this.m = true;
        }

    }

    public void b() {
        if (this.e) {
            this.e = false;

            try {
                this.d.unregisterListener(this.b);
            } catch (Exception localException1) {
                ;
            }

            this.a.cancel();
            this.a.purge();
            this.a = null;
            this.m = false;
            if (a_2.b()) {
                a_2.a();
            }
        }

    }

    /**
     * Reports 1 until 20 warm-up samples are reached. d() reports -1 for the same case.
     */
    public synchronized int c() {
        if (this.v < 20) {
            return 1;
        }

        return this.o;
    }

    public synchronized int d() {
        if (this.v < 20) {
            return -1;
        }

        return this.C;
    }

    public double e() {
        return this.R;
    }

    public synchronized void f() {
        this.o = 0;
    }

    public boolean g() {
        return this.l;
    }

    protected String h() {
        return this.S;
    }
}
