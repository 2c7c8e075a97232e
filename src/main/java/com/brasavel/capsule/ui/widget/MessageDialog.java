package com.brasavel.capsule.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * Confirmation dialog around a caller-built view whose buttons the caller wires.
 */
public class MessageDialog extends Dialog {

    public MessageDialog(Context context, int theme, View view) {
        super(context, theme);
        setContentView(view);
    }
}
