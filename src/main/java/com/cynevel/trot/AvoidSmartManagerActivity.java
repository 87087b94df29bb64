/*
 * Starts with no transition animation and finishes immediately, briefly putting the app in the
 * foreground.
 */
package com.cynevel.trot;

import android.app.Activity;
import android.os.Bundle;

public class AvoidSmartManagerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(0, 0);

        finish();
    }
}
