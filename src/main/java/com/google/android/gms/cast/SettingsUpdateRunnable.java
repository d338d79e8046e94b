/*
 * Captures a CastRemoteDisplayLocalService and its NotificationSettings at construction. When run,
 * it hands both unchanged to the static method CastRemoteDisplayLocalService.access$3900.
 */
package com.google.android.gms.cast;

final class SettingsUpdateRunnable implements Runnable {
  private CastRemoteDisplayLocalService service;
  private CastRemoteDisplayLocalService.NotificationSettings settings;

  SettingsUpdateRunnable(
      CastRemoteDisplayLocalService service,
      CastRemoteDisplayLocalService.NotificationSettings notificationSettings) {
    this.service = service;
    settings = notificationSettings;
  }

  @Override
  public final void run() {
    CastRemoteDisplayLocalService.access$3900(this.service, this.settings);
  }
}
