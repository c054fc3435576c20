/*
 * Drives one progress notification, id 1, for a download Service. Construction creates a
 * low-importance channel on Android O and later and cancels the app's earlier notifications. The
 * first progress update builds the notification and promotes the service to the foreground, and
 * later completion or failure calls reuse the same builder. Access to the builder is synchronized
 * on this object. stop detaches or removes the foreground notification and drops the builder, so
 * the next update builds a fresh one.
 */
package app.cache.download

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import app.util.AppUtils
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.osmose.android.maga.R

class DownloadNotifier(context: Context) {
  /**
   * Null until createNotification runs and again after stop; finishDownload and showFailure post
   * nothing while it is null.
   */
  var builder: NotificationCompat.Builder? = null
  /**
   * Whether the service is taken to be in the foreground; stop uses it to choose between removing
   * and detaching the notification.
   */
  var foreground = false

  init {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val channel = NotificationChannel(
        NOTIFICATION_CHANNEL_ID,
        AppUtils.getString(context, R.string.download_status),
        NotificationManager.IMPORTANCE_LOW
      )
      getNotificationManager(context).createNotificationChannel(channel)
    }
    getNotificationManager(context).cancelAll()
  }

  fun updateProgress(
    service: Service,
    title: String,
    text: String?,
    progress: Int
  ) {
    foreground = true
    synchronized(this) {
      if (builder == null) {
        createNotification(service, title)
      }

      // Progress is out of MAX (1000), so passing 500 shows a half-full bar.
      builder!!.setContentTitle(title)
        .setProgress(MAX, progress, false)
        .setContentText(text)
        .setAutoCancel(false)
        .setOngoing(true)

      val notificationManager = getNotificationManager(service)
      notificationManager.notify(1, builder!!.build())
    }
  }

  fun finishDownload(service: Service) {
    foreground = false

    synchronized(this) {
      if (builder != null) {
        builder!!.setContentTitle(AppUtils.getString(service, R.string.download_complete))
          .setContentText("")
          .setProgress(MAX, MAX, false)
          .setAutoCancel(true)
          .setOngoing(false)

        val notificationManager = getNotificationManager(service)
        notificationManager.notify(1, builder!!.build())
      }
    }

    // Detaching rather than removing keeps the auto-cancelling completion notification on screen
    // after the service stops.
    stopForeground(service, false)
    service.stopSelf()
  }

  fun showFailure(context: Context) {
    foreground = true

    synchronized(this) {
      if (builder != null) {
        builder!!.setContentTitle(AppUtils.getString(context, R.string.download_failed))
          .setContentText("")
          .setProgress(0, 0, false)
          .setAutoCancel(true)
          .setOngoing(false)

        val notificationManager = getNotificationManager(context)
        notificationManager.notify(1, builder!!.build())
      }
    }
  }

  fun stop(service: Service, force: Boolean) {
    // force stops the foreground even when the flag is false; the notification is then detached,
    // not removed.
    if (foreground || force) {
      stopForeground(service, foreground)
    }

    foreground = false

    synchronized(this) { builder = null }
  }

  fun createNotification(service: Service, title: String) {
    // Request code 0; tapping opens the splash screen. The intent is immutable, as Android 12 and
    // later require a mutability flag.
    val contentIntent = PendingIntent.getActivity(
      service, 0, Intent(service, SplashScreenActivity::class.java), PendingIntent.FLAG_IMMUTABLE
    )

    synchronized(this) {
      builder = NotificationCompat.Builder(service, NOTIFICATION_CHANNEL_ID)
        .setSmallIcon(R.mipmap.ic_stat_launcher)
        .setAutoCancel(false)
        .setOngoing(true)
        .setProgress(MAX, 0, false)
        .setContentTitle(title)
        .setContentIntent(contentIntent)

      // Uses id 1, the same id notify uses later, so each update replaces this notification.
      service.startForeground(1, builder!!.build())
    }
  }

  fun getNotificationManager(context: Context) =
    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

  fun stopForeground(service: Service, removeNotification: Boolean) {
    // The flag overload exists from API 24; older versions take the boolean one.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      service.stopForeground(
        if (removeNotification) {
          Service.STOP_FOREGROUND_REMOVE
        } else {
          Service.STOP_FOREGROUND_DETACH
        }
      )
    } else {
      service.stopForeground(removeNotification)
    }

    if (removeNotification) {
      getNotificationManager(service).cancel(1)
    }
  }

  private companion object {
    const val NOTIFICATION_CHANNEL_ID: String = "northwind_download_channel"
    const val MAX: Int = 1000
  }
}
