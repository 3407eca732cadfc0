/*
 * TextView subclass whose only constructor passes the context straight through.
 */
package com.velsazo.view;

import android.content.Context;
import android.widget.TextView;

public class TextViewExt extends TextView {

    public TextViewExt(Context context) {
        super(context);
    }
}
