/*
 * Schedules local notifications through AlarmManager and posts them when the alarm fires.
 * TriggerNotification packs the title, message, sound flag and an ID into a broadcast aimed at
 * this receiver, and onReceive reads them back to build the notification. IDs cycle through
 * 80000–80009 and serve as both the PendingIntent request code and the notification ID.
 * ClearAllNotification cancels the alarms for all ten.
 */
package com.obsavik.util;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.obsavik.hps.MainActivity;
import com.obsavik.hps.R;

public class NotificationsManager extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		
		NotificationManager nm =
	            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	 
		String szTitle = intent.getExtras().getString("title");
		String szMsg   = intent.getExtras().getString("msg");
        boolean bSound  = intent.getExtras().getBoolean("se");
		// This is the same value as the PendingIntent request code, so a later notification with
		// this ID replaces the one on screen.
		int nID       = intent.getExtras().getInt    ("nID");
		
		
		// Tapping the notification opens MainActivity.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0);
		 
	    NotificationCompat.Builder myBuilder = new NotificationCompat.Builder(context);
	 
	    Resources res = context.getResources();
	 
	    Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	 
	    myBuilder
	        .setContentIntent(contentIntent)
	        // Set the small icon:
	        .setSmallIcon(R.drawable.ic_launcher)
	        // The large icon:
	        .setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.ic_launcher))
	        // The content title and text:
	        .setContentTitle(szTitle)
	        .setContentText(szMsg);
	 
	    // Make the notification sound:
	    if(bSound)
        {
            myBuilder.setSound(soundUri);
        }
	 
	    // Build the notification:
	    Notification notification = myBuilder.build();
	 
	    // Display it:
	    nm.notify(nID, notification);
	}
	
	/**
	 * The next ID to hand out. It wraps from END_ID back to START_ID, so at most ten distinct
	 * alarms can be outstanding.
	 */
	private static int m_nRunningID = 80000;
	private static final int START_ID = 80000;
	private static final int END_ID   = 80010;
    public static void TriggerNotification(String szMsg, String szTitle, final int nSecDelay, boolean bSound)
    {
		
    	MainActivity cMaster = MainActivity.GetStaticActivity();
    	if(null == cMaster)
    	{
    		return;
    	}
    	Intent intent = new Intent(cMaster, NotificationsManager.class);
    	
    	intent.putExtra("title", szTitle);
    	intent.putExtra("msg", szMsg);
        intent.putExtra("se", bSound);
    	intent.putExtra("nID", m_nRunningID);

    	// With a reused request code, FLAG_UPDATE_CURRENT refreshes the extras, and
    	// AlarmManager.set replaces an alarm that has an equal PendingIntent. So the eleventh call
    	// reuses 80000 and overrides the first alarm if it hasn't fired yet.
    	PendingIntent pendingIntent = PendingIntent.getBroadcast(cMaster, m_nRunningID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    	m_nRunningID++;
    	if(END_ID <= m_nRunningID)
    	{
    		m_nRunningID = START_ID;
    	}
    	
        AlarmManager am=( AlarmManager)cMaster.getSystemService(Context.ALARM_SERVICE);
        // The product nSecDelay * 1000 is computed in int, so it stays exact only up to 2147483
        // seconds. For example, 60 sets an RTC_WAKEUP alarm one minute from now.
        am.set( AlarmManager.RTC_WAKEUP,
        		System.currentTimeMillis() + nSecDelay * 1000,
        		pendingIntent);
    }
    
    public static void ClearAllNotification()
    {
		
    	MainActivity cMaster = MainActivity.GetStaticActivity();
    	if(null == cMaster)
    	{
    		return;
    	}
    	Intent intent = new Intent(cMaster, NotificationsManager.class);
    	
    	AlarmManager am=( AlarmManager)cMaster.getSystemService(Context.ALARM_SERVICE);
    	// Intent extras aren't compared when PendingIntents are matched, so a bare intent with the
    	// same request codes finds each alarm. Notifications already on screen are not removed
    	// here.
    	for(int nIndex = START_ID; END_ID > nIndex; nIndex++)
    	{
        	PendingIntent pendingIntent = PendingIntent.getBroadcast(cMaster, nIndex, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            am.cancel(pendingIntent);
    	}
    	m_nRunningID = START_ID;
    }
}
