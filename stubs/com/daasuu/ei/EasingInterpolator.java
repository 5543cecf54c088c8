// Stand-in for an easing library: the quadratic in-out easing formula.
package com.daasuu.ei;

import android.animation.TimeInterpolator;

public class EasingInterpolator implements TimeInterpolator {
    public EasingInterpolator(Ease ease) {
    }

    @Override
    public float getInterpolation(float t) {
        return t < 0.5F ? 2 * t * t : -1 + (4 - 2 * t) * t;
    }
}
