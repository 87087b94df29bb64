// Stand-in for OneSignal's Android SDK 3.x, whose served release can't be built against here and whose
// server can't be reached: only what trot calls, done on this device.
package com.onesignal;

public class OSNotificationDisplayedResult {

    public int androidNotificationId;
}
