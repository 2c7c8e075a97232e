/*
 * Shows a two-button exit dialog and reports the user's choice to the caller as a result code on
 * the launching intent, then closes itself.
 */
package com.brasavel.capsule.ui.slidingmenu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.it.capsule.R;

public class ExitDialogActivity extends Activity {

    Button button_exit, dismissButton;
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_exit_act_dialog);

        button_exit = (Button) findViewById(R.id.button_exit);
        dismissButton = (Button) findViewById(R.id.button_dismiss);

        button_exit.setOnClickListener(popupButtonOnClickListener);
        dismissButton.setOnClickListener(popupButtonOnClickListener);

        intent = getIntent();

    }

    private View.OnClickListener popupButtonOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The exit button returns result code 1; the dismiss button, or any other view sharing
            // this listener, returns 2.
            if (v == button_exit) {
                setResult(1, intent);
            } else {
                setResult(2, intent);
            }

            // Finishing right after setResult is what delivers the code to the caller's
            // onActivityResult.
            finish();
        }
    };
}
