/*
 * Watches accelerometer readings for hand shake and calls the preview once the device has settled.
 * Each reading is truncated to whole units and compared with the previous one; a jump above 1.4
 * sets state 2 (moving). The first calm reading after that stamps lastMoveTime and sets shaking. A
 * later calm reading more than 500 ms after that stamp clears shaking and calls b() on the preview
 * held by the listener. The listener must be a PreviewFocusAdapter for that cast to succeed. While
 * disabled is set, every event resets the state instead.
 */
package app.camera.focus;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Calendar;

public class SensorTracker implements SensorEventListener {
    public MotionListener listener;
    public SensorManager sensorManager;
    public Sensor accelerometer;
    public static SensorTracker instance;
    public int lastX, lastY, lastZ;
    public long lastMoveTime = 0;
    public boolean disabled = false;
    public boolean shaking = false;
    /**
     * 0 means no baseline yet, 1 means calm, and 2 means the last step went over the movement
     * threshold.
     */
    public int state = 0;
    public Calendar calendar;

    public SensorTracker(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    // 监听手抖 （Sensor.TYPE_ACCELEROMETER：监听手机发生位移的状态）。
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        int curX, curY, curZ;
        if (null == sensorEvent.sensor) {
            return; // 空传感器事件处理
        }

        if (disabled) {
            resetState(); // 若跟踪被禁用则重置状态
            return;
        }

        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float[] values = sensorEvent.values;
            // Truncation drops fractions, so 9.81 and 9.2 both become 9 and count as no change on
            // that axis.
            curX = (int) values[0];
            curY = (int) values[1];
            curZ = (int) values[2];

            calendar = Calendar.getInstance();
            long currentTimeMillis = calendar.getTimeInMillis();
            int second = calendar.get(Calendar.SECOND);
            // The first reading only records a baseline, so it is never compared with the zeroed
            // last values.
            if (state == 0) {
                lastMoveTime = currentTimeMillis; // 首次检测到运动时初始化时间
                state = 1;
            } else {
                int dx = Math.abs(lastX - curX);
                int dy = Math.abs(lastY - curY);
                int dz = Math.abs(lastZ - curZ);
                // For example, last (0,9,1) and current (1,9,2) give sqrt(1+0+1) ≈ 1.41 > 1.4,
                // which counts as movement. A one-unit change on a single axis gives 1.0 and does
                // not.
                if (Math.sqrt(dx * dx + dy * dy + dz * dz) > 1.4) {
                    state = 2; // 检测到剧烈移动
                } else {
                    if (state == 2) {
                        lastMoveTime = currentTimeMillis; // 更新最后稳定时间
                        shaking = true;
                    }
                    // The 500 ms is counted from the first calm reading after movement. shaking is
                    // cleared before the call, so each settle fires the preview once.
                    if (shaking && currentTimeMillis - lastMoveTime > 500 && !disabled) {
                        // 移动稳定后500毫秒检查
                        shaking = false;

                        // A null listener passes the cast and is skipped below; a listener of any
                        // other MotionListener type throws ClassCastException here.
                        PreviewFocusAdapter adapter = (PreviewFocusAdapter) listener;
                        if (adapter != null) {
                            adapter.preview.b();
                        }
                    }
                    state = 1; // 恢复为平稳状态
                }
            }
            lastX = curX;
            lastY = curY;
            lastZ = curZ;
        }
    }

    /**
     * Returns to state 0, so the next event becomes a fresh baseline instead of being compared
     * with old values.
     */
    public final void resetState() {
        state = 0;
        shaking = false;
        lastZ = 0;
        lastY = 0;
        lastX = 0;
    }

    public interface MotionListener {

    }
}
