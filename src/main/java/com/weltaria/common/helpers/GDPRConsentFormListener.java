/*
 * Callback base for consent-form events; every method has an empty default body, so subclasses
 * override only what they need.
 */
package com.weltaria.common.helpers;

public abstract class GDPRConsentFormListener {

    public void onConsentFormLoaded(){}

    public void onConsentFormError(String error){}

    public void onConsentFormOpened(){}

    public void onConsentFormClosed(int consentStatus, Boolean userPrefersAdFree){}
}
