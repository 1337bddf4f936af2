/*
 * Each helper checks the running API level and calls the newer framework method where it exists,
 * falling back to the deprecated one below it, so callers use one signature on every version.
 */
package com.app.hurrah.utilities;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

/** Calls whose API changed across Android versions. */
public class CompatUtils {

    /**
     * The suppression covers the deprecated two-argument call in the else branch, which pre-M
     * devices still need.
     */
    @SuppressWarnings("deprecation")
    public static void setTextAppearance(Context ctx, TextView textView, int styleRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextAppearance(styleRes);
        } else {
            textView.setTextAppearance(ctx, styleRes);
        }
    }

    @SuppressWarnings("deprecation")
    public static int getCompatColor(Context ctx, int colorRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The theme argument resolves theme attributes in colour state lists; the one-argument
            // call below resolves without a theme.
            return ctx.getResources().getColor(colorRes, ctx.getTheme());
        } else {
            return ctx.getResources().getColor(colorRes);
        }
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String source) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FROM_HTML_MODE_LEGACY keeps the pre-N spacing between block elements, so both
            // branches render the same markup alike.
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(source);
        }
    }
}
