// Stand-in for an easing library: the easing curves the app uses.
package com.daasuu.ei;

public enum Ease {
    QUAD_IN_OUT
}
