/*
 * Posts the app's notification built from the cache_noti layout, showing the given text and
 * opening MainActivity when tapped. An ongoing post and a one-shot post use separate ids, so both
 * can be shown at the same time.
 */
package cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk.MainActivity;
import cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk.R;

public class NotificationBuilder {

    private NotificationManager notificationManager;
    private Context context;


    public NotificationBuilder(Context context){
        this.context = context;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            // On Android O and later every post needs a channel; creating channel "1" again with
            // the same id keeps the existing channel, so repeating it on each construction is
            // harmless.
            NotificationChannel notificationChannel = new NotificationChannel("1", "Reminder", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription("Reminder des");
            notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }else{
            notificationManager = (NotificationManager) context.   getSystemService(Context.NOTIFICATION_SERVICE);
        }
    }

    public void postCustomNotification(CharSequence title, boolean onGoing) {
        RemoteViews mContentView = new RemoteViews(context.getPackageName(), R.layout.cache_noti);

        Intent mainIntent = new Intent(context, MainActivity.class);
        PendingIntent mainPendingIntent = PendingIntent.getActivity(context, 0, mainIntent, 0);
        mContentView.setTextViewText(R.id.size,title);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "1");
        builder.setSmallIcon(R.drawable.cache_noti_icon);
        // An ongoing notification cannot be swiped away and stays after a tap; a one-shot
        // notification closes when tapped.
        builder.setAutoCancel(!onGoing);
        builder.setOngoing(onGoing);

        builder.setContent(mContentView);
        builder.setContentIntent(mainPendingIntent);
        // Id 1 holds the ongoing notification and id 0 the one-shot; posting again with the same
        // id replaces that notification.
        if(onGoing){
            notificationManager.notify(1,builder.build());
        } else {
            cancelById();
            notificationManager.notify(0,builder.build());
        }

    }

    /**
     * Removes only the one-shot notification; the ongoing one on id 1 stays.
     */
    public void cancelById(){
        notificationManager.cancel(0);
    }
    /**
     * Removes both notifications, along with any other notification this app has posted.
     */
    public void cancelAllNotification(){
        notificationManager.cancelAll();
    }

}
