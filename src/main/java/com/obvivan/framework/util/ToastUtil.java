/*
 * Shows toasts from any thread by posting to a main-thread Handler and reusing one shared Toast,
 * so a new message replaces the text on screen instead of queuing behind it. Each call starts a
 * short-lived thread whose only job is to post the update to the main Looper. The update itself
 * runs on the main thread under a lock. The toast is placed from the top of the screen, offset by
 * half the display height.
 */
package com.obvivan.framework.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

public class ToastUtil {

	private static Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Created on the first message and never reset, so it keeps the Context passed on that first
	 * call.
	 */
	private static Toast toast = null;
    private static Object synObj = new Object();
    
    public static void showToast(Context context, String msg) {
		// Null or empty messages are dropped here; the other entry points pass them through.
		if (!TextUtils.isEmpty(msg)) {
			showMessage(context, msg, Toast.LENGTH_SHORT);
		}
	}
	
	public static void showMessageLong(Context act, String msg) {
		showMessage(act, msg, Toast.LENGTH_LONG);
	}

	public static void showMessage(final Context act, final int msg) {
		showMessage(act, msg, Toast.LENGTH_SHORT);
	}

	public static void showMessageLong(final Context act, final int msg) {
		showMessage(act, msg, Toast.LENGTH_LONG);
	}

	public static void showMessage(final Context act, final int msg,
			final int len) {
	   // The extra Thread only posts, so the toast update always runs on the main thread whatever
	   // thread the caller is on.
	   new Thread(new Runnable(){
            public void run(){    
                handler.post(new Runnable(){
                    public void run(){
                        synchronized(synObj)  
                        {  
                            if(toast!=null)  
                            {  
                                // msg is a string resource ID, and setText resolves it through the
                                // toast's own context.
                                toast.setText(msg);  
                                toast.setDuration(len);  
                            }  
                            else  
                            {  
                                toast = Toast.makeText(act, msg, len);      
                                // On a 1920 pixel tall display the offset is 960, so the toast's
                                // top edge sits near the middle of the screen. In this int
                                // overload the position is set only when the toast is first
                                // created.
                                int halfScreenHeight = ((WindowManager) act.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight() / 2;
                                toast.setGravity(Gravity.TOP, 0, halfScreenHeight);
                            }  
                              
                            toast.show();  
                        }  
                    }
                
                });            
           }
        }).start();
    }

	public static void showMessage(final Context act, final String msg,
			final int len) {
        new Thread(new Runnable(){
            public void run(){    
                handler.post(new Runnable(){
                    public void run(){
                        synchronized(synObj)  
                        {  
                            if(toast!=null)  
                            {  
                                toast.setText(msg);  
                                toast.setDuration(len);  
                                // Unlike the int overload, this recomputes the position on every
                                // call from the current call's context.
                                int halfScreenHeight = ((WindowManager) act.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight() / 2;
                                toast.setGravity(Gravity.TOP, 0, halfScreenHeight);
                            }  
                            else  
                            {   
                                toast = Toast.makeText(act, msg, len);  
                                int halfScreenHeight = ((WindowManager) act.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight() / 2;
                                toast.setGravity(Gravity.TOP, 0, halfScreenHeight);
                            }  
                              
                            toast.show();  
                        }  
                    }                
                });           
           }           
        }).start();           
	}

	public static void cancelCurrentToast() {
        // Cancelling hides the toast but keeps the reference, so later messages go through the
        // same Toast object.
        if (toast != null) {
            toast.cancel();
        }
    }
}
