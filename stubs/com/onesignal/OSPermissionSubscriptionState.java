// Stand-in for OneSignal's Android SDK 3.x, whose served release can't be built against here and whose
// server can't be reached: only what trot calls, done on this device.
package com.onesignal;

public class OSPermissionSubscriptionState {

    private final OSPermissionState permissionStatus;
    private final OSSubscriptionState subscriptionStatus;

    OSPermissionSubscriptionState(boolean enabled, String userId, String pushToken) {
        permissionStatus = new OSPermissionState(enabled);
        subscriptionStatus = new OSSubscriptionState(userId, pushToken);
    }

    public OSPermissionState getPermissionStatus() {
        return permissionStatus;
    }

    public OSSubscriptionState getSubscriptionStatus() {
        return subscriptionStatus;
    }

    public static class OSPermissionState {

        private final boolean enabled;

        OSPermissionState(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean getEnabled() {
            return enabled;
        }
    }

    public static class OSSubscriptionState {

        private final String userId;
        private final String pushToken;

        OSSubscriptionState(String userId, String pushToken) {
            this.userId = userId;
            this.pushToken = pushToken;
        }

        public String getUserId() {
            return userId;
        }

        public String getPushToken() {
            return pushToken;
        }
    }
}
