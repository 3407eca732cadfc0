/*
 * TableLayout subclass whose only constructor passes the context straight through.
 */
package com.velsazo.view;

import android.content.Context;
import android.widget.TableLayout;

public class TableLayoutExt extends TableLayout {

    public TableLayoutExt(Context context) {
        super(context);
    }
}
