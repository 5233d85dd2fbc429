package com.iflytek.studentclasswork.ui.handwrite;

import android.content.Context;

/**
 * 压力校准: 记录出现过的压力范围, 把原始压力换算到0~1
 */
public class PressureCooker {
    private float mPressureMin = 0f;
    /**
     * The range starts at 0..1 and only widens, so the divisor below is never below 1.
     */
    private float mPressureMax = 1f;

    public PressureCooker(Context context) {
    }

    public float getAdjustedPressure(float pressure) {
        if (pressure > mPressureMax) {
            mPressureMax = pressure;
        }
        if (pressure < mPressureMin) {
            mPressureMin = pressure;
        }
        // Min and max are updated before this line, so the result always stays within 0..1.
        return (pressure - mPressureMin) / (mPressureMax - mPressureMin);
    }
}
