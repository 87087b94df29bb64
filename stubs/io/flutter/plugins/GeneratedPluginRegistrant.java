// Stand-in for Flutter's Android embedding, which is not served here: only what trot calls.
// Flutter's tool generates this from the app's plugins; none that trot uses is known, so it registers none.
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {

    public static void registerWith(FlutterEngine flutterEngine) {
    }
}
