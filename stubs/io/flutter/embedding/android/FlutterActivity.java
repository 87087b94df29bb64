// Stand-in for Flutter's Android embedding, which is not served here: only what trot calls.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureFlutterEngine(new FlutterEngine());
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }
}
