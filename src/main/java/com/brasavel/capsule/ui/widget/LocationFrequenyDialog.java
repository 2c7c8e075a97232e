package com.brasavel.capsule.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * Dialog that shows a caller-built view (frequency choices, time wheels, SOS forms). The caller
 * wires the view's buttons and dismisses the dialog itself.
 */
public class LocationFrequenyDialog extends Dialog {

    public LocationFrequenyDialog(Context context, int theme, View view) {
        super(context, theme);
        setContentView(view);
    }
}
