package com.weltaria.common;

import android.content.Context;
import android.support.annotation.Keep;

/**
 * Kept from shrinking so native code can still find this class and its native methods.
 */
@Keep
public class UserAppEnv {
    public static Context appContext = null;
    static UserAppEnv appJni = null;
    public static Context getAppMain(){
        // appContext must be set before use; otherwise this throws instead of returning null.
        if(appContext != null){
            return appContext;
        }else{
            throw new RuntimeException("Dbt Application is Null");
        }
    }

    public native boolean sendDataByDbtClient(String host,String port,String sendData,int iTimeOut);

    public native String sendAndRecvByDbtClient(String host,String port,String sendData,int iTimeOut);


    public static synchronized UserAppEnv getAppEnv(){
        // getAppMain throws rather than returning null, so this null branch is never taken.
        if(getAppMain() == null)
        {
            return null;
        }
        if(appJni == null)
        {
            appJni = new UserAppEnv();
        }
        return appJni;
    }

    static {
        // Libraries load in this order, dependency first; any failure is rethrown, so the class
        // cannot be used without them.
        try {
            System.loadLibrary("gnustl_shared");
            System.loadLibrary("dbtclient");
            System.loadLibrary("appJni");
        }
        catch (UnsatisfiedLinkError e) {
            throw new RuntimeException("WARNING: Could not load library!");
        }
    }
    public native Object jniCall(String funcName,Object object);

}
