// Stand-in for Flutter's Android embedding, which is not served here: only what trot calls.
package io.flutter.plugin.platform;

public class PlatformViewsController {

    public void onFlutterViewDestroyed() {
    }
}
