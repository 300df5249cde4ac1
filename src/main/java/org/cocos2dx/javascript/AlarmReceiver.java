package org.cocos2dx.javascript;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.asiaxokj.R;

/**
 * Receives the reminder alarm that SystemApi.startRecord schedules, and posts the reminder for the
 * player that it stored.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String playerId = context.getSharedPreferences("userConfig", Context.MODE_PRIVATE).getString("playerId", null);
        if ("intent_alarm_tssj".equals(intent.getAction()) && playerId != null) {
            SystemApi.Message(context.getString(R.string.alarm_title), context.getString(R.string.alarm_content));
        }
    }
}
