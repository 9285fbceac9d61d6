/*
 * Closes the activity it is registered with when a broadcast with the REMOTE_FINISHER action
 * arrives, setting RESULT_CANCELED as that activity's result first. One shared instance and a
 * matching IntentFilter are exposed so callers can register this receiver.
 */
package de.zalderen.drulo.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ActivityRemoteCloseReceiver extends BroadcastReceiver
{

    public static final String REMOTE_FINISHER = "REMOTE_FINISHER";
    private static final ActivityRemoteCloseReceiver instance = new ActivityRemoteCloseReceiver();

    private ActivityRemoteCloseReceiver()
    {
    }

    public static ActivityRemoteCloseReceiver getInstance()
    {
        return instance;
    }

    public static IntentFilter getIntentFilter()
    {
        return new IntentFilter(REMOTE_FINISHER);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String intentAction = intent.getAction();
        // Nothing happens unless the context passed in is an Activity and the action matches, so a
        // registration made through a non-Activity context never finishes anything.
        if (context instanceof Activity && intentAction != null && intentAction.equals(REMOTE_FINISHER))
        {
            Activity activity = (Activity) context;
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        }
    }

}
