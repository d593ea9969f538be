/*
 * Builds two-state colour resources in code: the pressed colour applies while pressed, and the
 * normal colour in every other state.
 */
package com.synovo.framework.helper;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class DrawableHelper {

    /**
     * Text colour: pressed while pressed, normal otherwise.
     */
    public static ColorStateList createColorStateList(int normal, int pressed) {
        // Order matters here and in createStateListDrawable, because the first matching state set
        // wins and the empty set matches everything, so pressed must come first.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{}
        };
        return new ColorStateList(states, new int[]{pressed, normal});
    }

    /**
     * Background of solid colours: pressed while pressed, normal otherwise.
     */
    public static Drawable createStateListDrawable(int normal, int pressed) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressed));
        drawable.addState(new int[]{}, new ColorDrawable(normal));
        return drawable;
    }
}
