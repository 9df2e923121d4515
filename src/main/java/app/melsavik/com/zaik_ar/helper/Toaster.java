/*
 * Shows short or long Android toasts with the application context held in DUMRMaster, so callers
 * need no Context of their own.
 */
package app.melsavik.com.zaik_ar.helper;

import android.widget.Toast;

import app.melsavik.com.zaik_ar.DUMRMaster;

public class Toaster {
    public static void LongToast(String value){
        Toast.makeText(DUMRMaster.applicationContext,value, Toast.LENGTH_LONG).show();
    }
    public static void ShortToast(String value){
        Toast.makeText(DUMRMaster.applicationContext,value, Toast.LENGTH_SHORT).show();
    }
}
