/*
 * Detects a side-to-side roll swing from the magnetic-field and accelerometer sensors. isSupport
 * registers this object for both sensors and must succeed before any events arrive. Each
 * accelerometer event combines the latest readings into a roll angle in getOritation. The first
 * roll becomes the baseline and the largest deviation is kept in moveDegree. When the roll returns
 * within 20 degrees of the baseline after a swing of at least 90 degrees, the listener from
 * registerShake is called. unRegisterShake stops delivery and drops the manager.
 */
package com.weldeno.moduel.floatball.control;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.weldeno.utils.LogUtil;

public class ShakeEvent implements SensorEventListener {
    private static final int SPEED_SHRESHOLD = 3000;
    /**
     * Minimum milliseconds between readings that getOritation evaluates.
     */
    private static final int UPTATE_INTERVAL_TIME = 80;// 两次检测的时间间隔
    private static final String TAG = "ShakeEvent";

    /**
     * Preallocated so getRotationMatrix and getOrientation write into the same arrays on every
     * event.
     */
    private float rotationMatrix[];
    /**
     * gravity and geomagnetic are replaced by each event's own values array, not copied into
     * these.
     */
    private float[] gravity;
    private float[] geomagnetic;
    private float values[];

    private SensorManager sensorMgr;// 建立感应器 SensorMangager
    private Context context;// 上下文

    private OnShakeListener shakeListener;// 定义的摇晃监听
    private long lastUpdateTime;
    private long lastClickTime;
    private float lastZ;

    public ShakeEvent(Context context) {
        this.context = context;
        gravity = new float[3];
        rotationMatrix = new float[9];
        geomagnetic = new float[3];
        values = new float[3];
    }

    /**
     * The magnetic sensor is registered before the accelerometer. If the accelerometer is missing,
     * false is returned with the magnetic listener still registered, and ShakeControl's
     * unsupported branch releases it.
     */
    public boolean isSupport() {
        sensorMgr = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorMgr == null) {
            LogUtil.e(TAG, "sensorMgr null");
            return false;
        }
        Sensor magneticFieldSensor = sensorMgr.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (magneticFieldSensor == null) {
            LogUtil.e(TAG, "TYPE_MAGNETIC_FIELD null");
            return false;
        }
        boolean supported = sensorMgr.registerListener(this, magneticFieldSensor, SensorManager.SENSOR_DELAY_NORMAL);
        if (!supported) {
            LogUtil.e(TAG, "TYPE_MAGNETIC_FIELD not supported");
            unRegisterShake();
            return false;
        }

        Sensor aclerometerSensor = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (aclerometerSensor == null) {
            LogUtil.e(TAG, "TYPE_ACCELEROMETER null");
            return false;
        }
        supported = sensorMgr.registerListener(this, aclerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
        if (!supported) {
            LogUtil.e(TAG, "TYPE_ACCELEROMETER not supported");
            unRegisterShake();
        }
        return supported;
    }

    public interface OnShakeListener {// 摇晃监听接口
        public void onShake();
    }

    /**
     * Stores the listener and stamps lastClickTime, the reference time for allowShake.
     */
    public void registerShake(OnShakeListener shakeListener) {// 传入摇晃监听接口并注册
        this.shakeListener = shakeListener;
        lastClickTime = System.currentTimeMillis();
    }

    /**
     * Nulling sensorMgr makes a second call do nothing; listening again needs a new isSupport.
     */
    public void unRegisterShake() {
        if (sensorMgr != null) {
            LogUtil.d(TAG, "unRegisterShake");
            try {
                sensorMgr.unregisterListener(this);
            } catch (Exception e) {
                LogUtil.e(e);
            }
            sensorMgr = null;
        }
    }

    /**
     * 防抖动，1秒内只允许一次
     *
     * @return 检查成功通过
     */
    private boolean allowShake() {
        // Gaps in (0, 1000] ms are rejected. For example, with the last stamp at 5000, a call at
        // 5600 fails; one at 6200 passes and becomes the new stamp. A gap of zero or less passes.
        long nowtime = System.currentTimeMillis();
        long sinceLastShake = nowtime - lastClickTime;
        //防抖动
        if (0 < sinceLastShake && sinceLastShake <= 1000) {
            return false;
        }
        lastClickTime = nowtime;
        return true;
    }

    /**
     * The value 333 marks the baseline as not yet captured; the first evaluated roll replaces it.
     */
    double baselineRoll = 333;
    /**
     * Signed largest deviation from the baseline since the last hit.
     */
    double moveDegree;

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only accelerometer events trigger evaluation, so magnetic readings alone never fire the
        // listener.
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetic = event.values;
        }
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            gravity = event.values;
            getOritation();
        }
    }

    public void getOritation() {
        // The reading is skipped when no rotation matrix can be computed from the current values.
        if (!SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic)) {
            return;
        }
        SensorManager.getOrientation(rotationMatrix, values);
        /*values[0]: azimuth, rotation around the -z axis
        values[1]: pitch, rotation around the -x axis
        values[2]: roll, rotation around the y axis*/
        double degreeZ = Math.toDegrees(values[0]);
        double degreeX = Math.toDegrees(values[1]);
        double degreeY = Math.toDegrees(values[2]);

        // The baseline is captured before the throttle, so the first computed roll always sets it.
        if (this.baselineRoll == 333) {
            this.baselineRoll = degreeY;
            LogUtil.e(TAG, "初始角度", this.baselineRoll);
        }
        long currentUpdateTime = System.currentTimeMillis();
        long timeInterval = currentUpdateTime - lastUpdateTime;
        // With lastUpdateTime at 1000, a reading at 1050 is dropped and one at 1085 is evaluated;
        // the initial value of 0 lets the first reading through.
        if (timeInterval >= UPTATE_INTERVAL_TIME) {
            lastUpdateTime = currentUpdateTime;
        } else {
            return;
        }

        // Example with a baseline of 5: a roll of 40 sets moveDegree to 35, then 100 sets it to
        // 95, and a return to 15 (a deviation of 10) is a hit. A peak of 60 followed by a return
        // only logs, and that peak is kept.
        if (Math.abs(degreeY - this.baselineRoll) > Math.abs(moveDegree)) {
            LogUtil.e(TAG, "设置角度差", Math.abs(degreeY - this.baselineRoll), degreeY - this.baselineRoll);
            moveDegree = degreeY - this.baselineRoll;
        }
        if (Math.abs(degreeY - this.baselineRoll) < 20) {
            if (Math.abs(moveDegree) < 90) {
                LogUtil.e(TAG, "旋转角度不够", moveDegree);
            } else {
                LogUtil.e(TAG, "命中", moveDegree);
                // The peak is reset after a hit, so a new swing is needed to fire again.
                // allowShake is not applied.
                moveDegree = 0;
                // A hit before registerShake still resets the peak but calls nothing.
                if (shakeListener != null) {
                    shakeListener.onShake();
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

}
