/*
 * Forwards Bluetooth events from Java to native code. Each public static on... method passes its
 * arguments unchanged to the native method of the same shape. BluetoothLibrary's delegate calls
 * these methods from its main-looper handler and from onActivityResult, so the native side is
 * reached on the Android main thread. @Keep stops code shrinking from stripping or renaming the
 * class and its members.
 */
package com.weltaria.game;

import android.support.annotation.Keep;

@Keep
public class BluetoothGameHelper {

	public static void onScanDevice(String deivceName){
		nativeOnScanDevice(deivceName);
	}
	
	public static void onScanDeviceEnd(){
		nativeOnScanDeviceEnd();
	}
	
	
	
	public static void onReceiveMsgComplate(byte[] msg){
		nativeOnReceiveMsgComplate(msg);
	}
	
	public static void onDisConnect(){
		nativeOnDisConnect();
	}
	
	public static void onCreateServerComplate(int code){
		nativeOnCreateServerComplate(code);
	}
	
	
	
	public static void onConnectionServerComplate(int code,String serverName){
		nativeOnConnectionServerComplate(code, serverName);
	}
	
	public static void onConnectNewClient(String deviceName){
		nativeOnConnectNewClient(deviceName);
	}
	
	
	public static void onOpenBluetoothComplate(int code){
		nativeOnOpenBluetoothComplate(code);
	}
	

	/**
	 * Implemented in native code. Calling one of these before the library that provides it is
	 * loaded throws UnsatisfiedLinkError.
	 */
	public native static void nativeOnReceiveMsgComplate(byte[] msg);
	
	public native static void nativeOnDisConnect();
	
	public native static void nativeOnCreateServerComplate(int code);
	
	
	
	
	public native static void nativeOnConnectionServerComplate(int code,String serverName);
	
	public native static void nativeOnConnectNewClient(String deviceName);
	
	public native static void nativeOnScanDevice(String deviceName);
	
	public native static void nativeOnScanDeviceEnd();
	
	public native static void nativeOnOpenBluetoothComplate(int code);

	
}
