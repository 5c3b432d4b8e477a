/*
 * An EditText that adds only the one-argument Context constructor.
 */
package com.syvenex.meet;

import android.content.Context;
import android.widget.EditText;

// The game's text field
public class KQEditText extends EditText {
    public KQEditText(Context context) {
        super(context);
    }
}
