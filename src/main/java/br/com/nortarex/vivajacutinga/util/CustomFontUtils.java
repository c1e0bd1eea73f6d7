/*
 * Sets a TextView's typeface to a font asset chosen by the view's android:textStyle attribute,
 * loading the font through FontCache. applyCustomFont skips this in the layout editor's edit mode
 * and logs failures instead of throwing.
 */
package br.com.nortarex.vivajacutinga.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.File;

class CustomFontUtils {

    private static final String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";

    static void applyCustomFont(TextView tv, Context context, AttributeSet attrs) {
        if (!tv.isInEditMode())
            try {
                // Reads the raw attribute in the android namespace and falls back to
                // Typeface.NORMAL when it is absent. A null attrs throws here; the exception is
                // caught and logged, and the typeface stays unchanged.
                int textStyle = attrs.getAttributeIntValue(ANDROID_SCHEMA, "textStyle", Typeface.NORMAL);
                tv.setTypeface(getCustomTypeface(context, textStyle));
            } catch (Exception e) {
                LogHandler.e("AutoResizeButton", "applyCustomFont", e);
            }
    }

    /**
     * NORMAL, ITALIC and any unknown style all map to the same HUMANIST521BT-LIGHT file. BOLD and
     * BOLD_ITALIC each get a file of their own. Paths are relative to the assets folder under
     * "fonts".
     */
    public static Typeface getCustomTypeface(Context context, int textStyle) {
        switch (textStyle) {
            case Typeface.BOLD:
                return FontCache.getTypeface("fonts" + File.separator + "HUMANIST-521-BT.TTF", context);
            case Typeface.ITALIC:
                return FontCache.getTypeface(
                        "fonts" + File.separator + "HUMANIST521BT-LIGHT-1-OPENTYPE.OTF", context);
            case Typeface.BOLD_ITALIC:
                return FontCache.getTypeface("fonts" + File.separator + "REPUBLICA-MINOR-REGULAR.TTF", context);
            default:
                return FontCache.getTypeface(
                        "fonts" + File.separator + "HUMANIST521BT-LIGHT-1-OPENTYPE.OTF", context);
        }
    }
}
