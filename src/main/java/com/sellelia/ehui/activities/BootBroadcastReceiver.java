/*
 * Starts NewsPushService whenever this receiver gets a broadcast, whatever the intent's action;
 * the class comment names boot completion as its purpose.
 */
package com.sellelia.ehui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sellelia.ehui.services.NewsPushService;

/**
 * 广播接收器，主要接收开机完成广播信息
 * */
public class BootBroadcastReceiver extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		 Intent inte = new Intent(context, NewsPushService.class);
		 context.startService(inte);
	}
}
