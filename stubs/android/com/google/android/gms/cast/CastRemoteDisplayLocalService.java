// Stand-in for the Cast remote display service (not served here): only what the first commit's
// SettingsUpdateRunnable needs, the notification settings and the static method that applies them.
package com.google.android.gms.cast;

public class CastRemoteDisplayLocalService {
    private NotificationSettings notificationSettings;

    /** Applies {@code settings} to {@code service}. */
    static void access$3900(CastRemoteDisplayLocalService service, NotificationSettings settings) {
        service.notificationSettings = settings;
    }

    public static final class NotificationSettings {
    }
}
