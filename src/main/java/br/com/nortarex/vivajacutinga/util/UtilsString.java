/*
 * Turns string resources and plain strings into HTML-rendered Spanned text, wraps text in bold
 * coloured font tags, converts an Integer to text and reformats a month/day/year date string. The
 * Spanned helpers share one version check so callers get the same HTML parsing on every API level.
 */
package br.com.nortarex.vivajacutinga.util;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UtilsString {
    /**
     * Obtém o texto do recurso conforme o defaultLocale
     *
     * @param context instância de contexto
     * @param resId   identificador do recurso
     * @return resource string text
     */
    public static String getStringLiteral(Context context, int resId) {
        // A null context yields the four-letter text "null" rather than a null reference.
        return context != null ? context.getString(resId) : "null";
    }

    /**
     * Método para limpar tags html de uma string
     */
    public static String getStringClean(Context context, int resId) {
        // Parsing as HTML and then calling toString drops the markup, so a resource holding
        // <b>Oi</b> comes back as Oi.
        String stringLiteral = getStringLiteral(context, resId);
        return getStringHtml(stringLiteral).toString();
    }

    public static Spanned getStringHtml(final String stringLiteral) {
        Spanned spanned;
        // API 24 added the flags argument; FROM_HTML_MODE_LEGACY keeps the same parsing as the
        // older one-argument call.
        if (Build.VERSION.SDK_INT >= 24) {
            // for 24 api and more
            spanned = Html.fromHtml(stringLiteral, Html.FROM_HTML_MODE_LEGACY);
        } else {
            // or for older api
            spanned = Html.fromHtml(stringLiteral);
        }

        return spanned;

    }

    public static Spanned getStringHtml(Context context, int resId) {
        return getStringHtml(context.getString(resId));
    }

    public static String getStringValueOf(final Integer integer) {
        String result = null;

        // A null Integer stays null instead of becoming the text "null".
        if (integer != null) {
            result = String.valueOf(integer);
        }

        return result;
    }

    public static String putGreenAndBoldHtmlTags(String preHtmlTag) {
        if (preHtmlTag != null)
            preHtmlTag = "<font color='#42c1c6'><b>" + preHtmlTag + "</b></font>";
        return preHtmlTag;
    }

    /**
     * Método pra destacar uma string específica com uma cor específica
     */
    public static String highlightWithColor(final String string, final String color) {
        String result = string;
        if (result != null) {
            // color is hex digits without the leading '#', e.g. "ff0000" gives <font
            // color='#ff0000'><b>text</b></font>.
            result = "<font color='#" + color + "'><b>" + string + "</b></font>";
        }

        return result;
    }

    /**
     * Null input returns an empty string, while text that fails to parse is logged and returns
     * null; a valid month/day/year string comes back as year-month-day joined by dashes.
     */
    public static String formatDate(String myDate) {
        String new_date = null;
        if (myDate != null) {
            String inputPattern = "MM/dd/yyyy";
            String outputPattern = "yyyy-MM-dd";

            try {
                SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.getDefault());
                Date date = inputFormat.parse(myDate);

                SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern, Locale.getDefault());
                new_date = outputFormat.format(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
            new_date = "";
        return new_date;
    }
}
