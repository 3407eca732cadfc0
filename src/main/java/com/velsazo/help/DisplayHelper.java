package com.velsazo.help;

import android.content.Context;

public class DisplayHelper {

    /**
     * Converts density-independent pixels to screen pixels for the display's density, rounded to
     * the nearest pixel.
     */
    public static int dpToPixel(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
