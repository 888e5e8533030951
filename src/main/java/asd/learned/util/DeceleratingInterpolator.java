package asd.learned.util;

import android.animation.TimeInterpolator;

/**
 * An interpolator where the rate of change starts out quickly and then
 * decelerates.
 * 
 */
class DeceleratingInterpolator implements TimeInterpolator {

    private final float mLogScale;
    private int mBase;

    DeceleratingInterpolator(int base) {
        this.mBase = base;

        // This scale maps input 1 to output 1. For example, base 10 gives computeLog(1) = 0.9 and
        // a scale of about 1.111.
        mLogScale = 1f / computeLog(1, base);
    }

    private static float computeLog(float t, int base) {
        // This is 1 - base^-t, so t = 0 gives 0. The base must exceed 1, or the scale above
        // divides by zero.
        return (float) -Math.pow(base, -t) + 1;
    }

    @Override
    public float getInterpolation(float input) {
        return computeLog(input, mBase) * mLogScale;
    }
}
