package com.galvolin.utils;

import android.content.Context;

import com.galvolin.engine.controller.GalvolinController;

public class DensityUtil {

    /**
     * Uses the density the controller took from the application's display metrics, so the
     * controller must exist.
     */
    public static int dp2px(int dp) {
        return GalvolinController.getInstance().dp2px(dp);
    }

    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 3 dp at
        // density 1.5 is 4.5 + 0.5, so 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int spToPx(Context context, int sp) {
        // scaledDensity also includes the user's font size setting.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
