package br.com.nortarex.vivajacutinga.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Input masks: each # takes one typed character, the other characters of the pattern are added
 * as the user types.
 */
public class Mask {

    public static final String DATE_PATTERN = "##/##/####";
    public static final String PHONE_PATTERN = "(##) #####-####";

    /**
     * The mask characters removed: "(35) 99876-5432" gives "35998765432".
     */
    public static String unmask(String s) {
        return s.replaceAll("[.\\-/()\\s]", "");
    }

    /**
     * Rewrites the field on every change: typing 1, 2, 0, 3 with DATE_PATTERN gives "12/03". Pattern
     * characters are added only before a typed character, and input beyond the pattern is dropped.
     */
    public static TextWatcher insert(final String mask, final EditText editText) {
        return new TextWatcher() {
            private boolean isUpdating;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isUpdating) {
                    return;
                }

                String typed = unmask(s.toString());
                StringBuilder masked = new StringBuilder();
                int i = 0;
                for (char m : mask.toCharArray()) {
                    if (i >= typed.length()) {
                        break;
                    }
                    if (m == '#') {
                        masked.append(typed.charAt(i++));
                    } else {
                        masked.append(m);
                    }
                }

                if (!masked.toString().equals(s.toString())) {
                    isUpdating = true;
                    editText.setText(masked);
                    editText.setSelection(masked.length());
                    isUpdating = false;
                }
            }
        };
    }
}
