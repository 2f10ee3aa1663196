/*
 * Consent callbacks with empty defaults; subclasses override only what they need.
 */
package com.weltaria.common.helpers;

public abstract class GDPRConsentInfoUpdateListener {

    public void onConsentInfoUpdated(boolean consentRequired){}

    public void onFailedToUpdateConsentInfo(String error){}
}
