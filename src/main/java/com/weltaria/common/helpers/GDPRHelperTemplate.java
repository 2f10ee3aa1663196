/*
 * Fallback consent helper. getInstance looks up the class com.google.ads.consent.GDPRHelper by
 * reflection, calls its static getInstance and casts the result to this type. If any step fails,
 * it returns a lazily created singleton of this class. The defaults report consent as unavailable:
 * the request and form calls fail at once through their listeners, the status is 0, the location
 * is treated as not in the EEA, and SDK initialisation is reported as needed.
 */
package com.weltaria.common.helpers;

import android.content.Context;

import java.lang.reflect.Method;

public class GDPRHelperTemplate {
    public static final String TAG = "GDPRHelper";

    private static GDPRHelperTemplate instance = null;

    public static synchronized GDPRHelperTemplate getInstance() {
        GDPRHelperTemplate manager;
        try {
            Class<?> GDPRManagerClass = Class.forName("com.google.ads.consent.GDPRHelper");
            Method method = GDPRManagerClass.getMethod("getInstance");
            // A result that is not a subclass of this type throws ClassCastException. That is
            // caught like a missing class, so the fallback instance is returned.
            manager = (GDPRHelperTemplate) method.invoke(null);
        } catch (Exception e) {
            if (instance == null) {
                // Because the method is synchronized, only one fallback instance is ever created.
                instance = new GDPRHelperTemplate();
            }
            manager = instance;
        }

        return manager;
    }


    /**
     * 是否显示GDPR对话框
     */
    private boolean isShowGDPRDialog = false;


    public void requestGDPRInfo(Context act, String[] publisherIds, GDPRConsentInfoUpdateListener updateListener) {
        // Failure is reported synchronously on the caller's thread, and updateListener is
        // dereferenced without a null check.
        updateListener.onFailedToUpdateConsentInfo("没有加入GDPR，直接返回");
    }

    public void showGDPRInLuncherAct(Context act, GDPRConsentFormListener formListener) {
        // The form listener receives an error immediately, so no form is ever shown by this
        // default.
        formListener.onConsentFormError("没有加入GDPR，直接返回");
    }

    public void showGDPRInApp(Context act) {

    }

    public void saveLuncherActShowFlag(Context act) {

    }

    public boolean isRequestLocationInEeaOrUnknown(Context act) {
        return false;
    }

    public int getGDPRConsentStatus(Context ctx) {
        return 0;
    }

    /**
     * Returning true tells callers to initialise the ad SDK without waiting for consent.
     */
    public boolean needInitSDK(Context act) {
        return true;
    }

    public boolean isShowGDPRDialog() {
        return isShowGDPRDialog;
    }

    /**
     * This only stores the flag for isShowGDPRDialog; nothing in this class reads it.
     */
    public void setShowGDPRDialog(boolean showGDPRDialog) {
        isShowGDPRDialog = showGDPRDialog;
    }
}
