/*
 * The platform ColorDrawable under this package's name; it adds nothing.
 */
package com.zalrevio.slidingmenu;

/**
 * A drawable that fills its bounds with one colour.
 */
public class ColorDrawable extends android.graphics.drawable.ColorDrawable {

    public ColorDrawable(int color) {
        super(color);
    }
}
