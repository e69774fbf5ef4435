package br.com.solbenia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

public class DialogUtils {

    public static void dismissDialog(AlertDialog di)
    {
        if ((di != null) && di.isShowing())
        {
            // get the Context object that was used to create the dialog
        	Context context = ((ContextWrapper) di.getContext()).getBaseContext();

            // if the Context used here was an activity AND it hasn't been finished or destroyed
            // then dismiss it
            if (context instanceof Activity) {
                // Api >=17
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // Dismissing while the Activity is finishing or destroyed can throw because
                    // the window is gone. isDestroyed() exists only from API 17.
                    if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                    	dismissWithExceptionHandling(di);
                    }
                } else if (!((Activity) context).isFinishing()) {
                    // Api < 17: isDestroyed() is not available
                	dismissWithExceptionHandling(di);
                }
            } else {
                // if the Context used wasnt an Activity, then dismiss it too
            	dismissWithExceptionHandling(di);
            }
        }
    }

    private static void dismissWithExceptionHandling(AlertDialog dialog) {
        // Any exception from dismiss is swallowed, so callers never see a failure.
        try {
            dialog.dismiss();
        } catch (final Exception e) {
            // Do nothing.
        }
    }
    
}
