package com.telbemex.mobil.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.telbemex.mobil.Dialpad;
import com.telbemex.mobil.R;

/**
 * The AppWidget provider for a favorite contact that is called on click.
 */
public class FavoriteProvider extends AppWidgetProvider {
    private static final String TAG = "FavoriteWidget";
    /**
     * Custom broadcast action for a widget tap. The provider sends it to itself and handles it in
     * onReceive.
     */
    private static final String WIDGET_CLICKED = "automaticWidgetCall";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Perform this loop procedure for each App Widget that belongs to this provider
        final int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            // Each id has its own preference keys, so every widget shows its own contact.
            int appWidgetId = appWidgetIds[i];
            // get the image of the user with the given stored id
            final Bitmap contactImage = FavoriteConfigure.loadImage(context, appWidgetId);
            final String contactNumber = FavoriteConfigure.loadNumber(context, appWidgetId);
            final String contactName = FavoriteConfigure.loadName(context, appWidgetId);
            final String contactLabel = FavoriteConfigure.loadLabel(context, appWidgetId);
            updateAppWidget(context, appWidgetManager, appWidgetId, contactNumber, contactImage, contactName, contactLabel);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        Log.d(TAG, "onDeleted");
        final int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            // Drops the stored contact data of each widget that was removed.
            FavoriteConfigure.deleteTitlePref(context, appWidgetIds[i]);
        }
    }

    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
        int appWidgetId, String contactNumber, Bitmap contactImage, String contactName, String contactLabel) {
        // Load the needed values of the saved user settings
        String settingName = FavoriteConfigure.loadName(context, appWidgetId);
        String settingLabel = FavoriteConfigure.loadLabel(context, appWidgetId);
        String settingNumber = FavoriteConfigure.loadNumber(context, appWidgetId);
        // The text and image shown come from the stored preferences for appWidgetId.
        Log.i(TAG, "update the widget, data: " + appWidgetId + " > " + settingName + "-" + settingLabel);
        Bitmap image = FavoriteConfigure.loadImage(context, appWidgetId);

        // set the new data to the widget ressource
        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.favorite_widget_layout);
        views.setTextViewText(R.id.name, settingName);
        // The stored number, not the stored label, fills the label view.
        views.setTextViewText(R.id.label, settingNumber);
        views.setImageViewBitmap(R.id.contactImage, image);
        // when user click on hole widget the call to this contact should be initialized and started
        Intent active = new Intent(context, FavoriteProvider.class);
        active.setAction(WIDGET_CLICKED);
        active.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Using the widget id as request code keeps one PendingIntent per widget. With a shared
        // code, FLAG_UPDATE_CURRENT would overwrite the extra, and every widget would dial the
        // last number.
        PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, active, PendingIntent.FLAG_UPDATE_CURRENT);
        // attach to click event of main contentar of widget
        views.setOnClickPendingIntent(R.id.layout, actionPendingIntent);
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class dispatches the standard widget broadcasts such as update and delete. The
        // tap action is not one of them and is handled below.
        super.onReceive(context, intent);
        // widget was clicked, so make a call to the contact bound on the widget
        if (WIDGET_CLICKED.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                    // Load the needed values of the saved user settings
                    String number = FavoriteConfigure.loadNumber(context, appWidgetId);
                    // The number is read from preferences at tap time, so a reconfigured widget
                    // dials its current contact.
                    Intent startCall = new Intent(context, Dialpad.class);
                    startCall.addCategory(Intent.CATEGORY_HOME);
                    // NEW_TASK is needed to start an activity from a broadcast receiver's context.
                    startCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startCall.putExtra(Dialpad.DIREKT_CALL, number);
                    context.startActivity(startCall);
                }
            }
        }
    }
}
