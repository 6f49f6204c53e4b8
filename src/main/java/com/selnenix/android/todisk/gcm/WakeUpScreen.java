/*
 * Keeps one static wake lock that turns the screen on and stays on briefly after release. acquire
 * holds it for the given milliseconds, or until release when the time is 0 or less.
 */
package com.selnenix.android.todisk.gcm;

import android.content.Context;
import android.os.PowerManager;

public class WakeUpScreen {
 
	private static PowerManager.WakeLock wakeLock;
   
	
	
	public static void acquire(Context context, long time){
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		
		// Every call builds a new lock and overwrites the field, so release only reaches the most
		// recent one.
		wakeLock = pm
				.newWakeLock((PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
		                | PowerManager.ON_AFTER_RELEASE), context.getClass()
		                .getName());
		
		if(time > 0){
			wakeLock.acquire(time);
		}else{
			wakeLock.acquire();
		}
	}
	
	public static void acquire(Context context) {
		acquire(context, 0);
	}

    public static void release() {

        // acquire must have run first, since wakeLock starts null.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
         
}
