/*
 * Activity that only forwards onCreate to its superclass and sets no content view.
 */
package com.brasavel.capsule.ui;

import android.app.Activity;
import android.os.Bundle;

public class DetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void findViewId() {
    }


}
