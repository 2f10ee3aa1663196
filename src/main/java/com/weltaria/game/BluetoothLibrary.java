/*
 * Runs one Bluetooth session for the game. The static ...Static entry points forward to a lazily
 * created singleton, which hands device work to BluetoothMger and gets results back as Messages on
 * a main-looper Handler. MyHandler turns those messages into BluetoothDelegate calls, and the
 * delegate built in init passes each call on to BluetoothGameHelper and from there to native code.
 * init must run before the other instance methods, because it creates the handler, the device list
 * and the manager. connectUseType is set by createBluetoothConnect or scanDevices and decides what
 * onActivityResult and MSG_START do. mDeviceList is shared between scans and connectBluetooth,
 * whose index is an id from the reported strings.
 */
package com.weltaria.game;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.weltaria.common.UserApp;
import com.weltaria.common.bluetooth.BluetoothDelegate;
import com.weltaria.common.bluetooth.BluetoothMger;
import com.weltaria.common.bluetooth.BluetoothUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BluetoothLibrary {
	/**
	 * These request codes go with the enable and discoverability prompts. onActivityResult
	 * compares results against them to tell the two prompts apart.
	 */
	public static final int REQUEST_CODE  = 0;
	public static final int REQUEST_CODE_VISIBLE = 1;
	/**
	 * Set by the first getInstance call and never cleared, so every static entry point reaches the
	 * same object.
	 */
	private static BluetoothLibrary instance = null;
	private BluetoothMger bluetoothMger;
	private MyHandler handler;
	/**
	 * Holds devices in the order they were reported to the delegate. The id in each
	 * {id:%d,name:%s} string is the index in this list, and connectBluetooth takes that index.
	 */
	private List<BluetoothDevice> mDeviceList;
	/**
	 * Holds "server" or "client" once a flow starts. While it is still empty, onActivityResult and
	 * MSG_START do nothing for Bluetooth.
	 */
	private String connectUseType = "";
	
	private BluetoothDelegate delegate;
	private Context ctx;
	
	/**
	 * Bound to the main looper, so every delegate call runs on the UI thread whatever thread
	 * BluetoothMger posts from. The weak reference keeps queued messages from holding the library
	 * reachable.
	 */
	private static class MyHandler extends Handler {
		// 弱引用BluetoothLibrary
		private final WeakReference<BluetoothLibrary> weakHold;

		public MyHandler(BluetoothLibrary library) {
			super(Looper.getMainLooper());
			weakHold = new WeakReference<BluetoothLibrary>(library);
		}

		public void handleMessage(Message msg) {
			// Messages that arrive after the library is no longer reachable are dropped.
			if(weakHold.get()!=null){
				BluetoothLibrary library = weakHold.get();
				switch (msg.what) {
				case BluetoothMger.MSG_RECEIVE://收到消息
					byte[] data = (byte[]) msg.obj;
					// The raw bytes go to decodePackage first and then to the delegate as the same
					// array.
					library.bluetoothMger.decodePackage(data);
					if(library.delegate != null){
						library.delegate.onReceiveMsgComplate(data);
					}
					break;
				case BluetoothMger.MSG_BONDED://配对新的设备
					// Rebuilds the list from getConnectionDevices(0). Ids restart at 0, so an
					// index handed out earlier may no longer point at the same device.
					library.mDeviceList.clear();
					List<BluetoothDevice> deviceList = library.bluetoothMger.getConnectionDevices(0);
					for(BluetoothDevice device:deviceList){
						library.mDeviceList.add(device);
						if(library.delegate != null){
							// For example, when the third device is added the size is 3, so it is
							// reported as {id:2,name:...}.
							int idx = library.mDeviceList.size()-1;
							String msgd = String.format("{id:%d,name:%s}", idx, device.getName());
							library.delegate.onScanning(msgd);
						}
					}
					break;
				case BluetoothMger.MSG_DISCONNECT://蓝牙断开连接
					library.delegate.onDisConnect();
					break;
				case BluetoothMger.MSG_START://外部触发蓝牙服务器
					// onActivityResult posts this message once discoverability is accepted in the
					// server flow. In the client flow it starts device discovery instead.
					if ("server".equals(library.connectUseType)) {
						library.bluetoothMger.startServerThread();
					} else if ("client".equals(library.connectUseType)) {
						library.bluetoothMger.searchBluetooth();
					}
					break;
				case BluetoothMger.MSG_CONNECT_FAILED://连接失败
					if(library.delegate != null){
						// A failed connection is reported as code 0 with an empty name.
						// MSG_SERVER_CONNECTED reports success as code 1 with the remote name.
						library.delegate.onConnectionServerComplate(0,"");
					}
					break;
				case BluetoothMger.MSG_ERROR://蓝牙连接错误
					library.delegate.onDisConnect();
					// String.valueOf turns a null obj into "null" instead of throwing.
					String errStr = String.valueOf(msg.obj);
					System.out.println("蓝牙连接错误:" + errStr);
					break;
				case BluetoothMger.MSG_CLIENT_CONNECTED://发现新的用户
					if(library.delegate != null){
						// obj carries the connected socket, and only the remote device's name is
						// passed on.
						BluetoothSocket socketClient = (BluetoothSocket)msg.obj;
						library.delegate.onConnectNewClient(socketClient.getRemoteDevice().getName());
					}
					break;
				case BluetoothMger.MSG_SERVER_CONNECTED://发现新的服务端
					if(library.delegate != null){
						BluetoothSocket socketSever = (BluetoothSocket)msg.obj;
						library.delegate.onConnectionServerComplate(1,socketSever.getRemoteDevice().getName());
					}
					break;
				case BluetoothMger.MSG_FOUND://搜索到新的设备
					BluetoothDevice device = (BluetoothDevice)msg.obj;
					UserApp.LogD("BT",String.format("搜索到蓝牙设备:%s", device.getName()));
					// Bonded devices and devices whose name is null or empty are logged but not
					// added, so they get no id.
					if(device!=null && device.getName()!=null && device.getName().length()>0 && device.getBondState()!=BluetoothDevice.BOND_BONDED){
						library.mDeviceList.add(device);
						if(library.delegate != null){
							library.delegate.onScanning(String.format("{id:%d,name:%s}", library.mDeviceList.size()-1, device.getName()));
						}
					}
					break;
				case BluetoothMger.MSG_SEARCH_END://搜索蓝牙完成
					if(library.delegate != null){
						library.delegate.onScanningEnd();
					}
					break;
				default:
					break;
				}
			}
	       
		}
	}

	/**
	 * Every static entry point except getBluetoothNameStatic relies on fields that init creates,
	 * so init must have been called on this instance first.
	 */
	public static BluetoothLibrary getInstance(){
		if(instance == null){
			instance = new BluetoothLibrary();
	    }
		return instance;
	}
	
	/**
	 * ctx must be an Activity because it is cast for BluetoothMger. The handler is created before
	 * the manager because the manager is given the handler to post its results on.
	 */
	public void init(Context ctx){
		this.ctx = ctx;
		delegate = new BluetoothDelegate(){

			@Override
			public void onReceiveMsgComplate(byte[] msg) {
				BluetoothGameHelper.onReceiveMsgComplate(msg);
			}

			@Override
			public void onDisConnect() {
				UserApp.LogD("BT","onDisConnect");
				BluetoothGameHelper.onDisConnect();
			}

			@Override
			public void onCreateServerComplate(int code) {
				UserApp.LogD("BT","onCreateServerComplate:"+code);
				BluetoothGameHelper.onCreateServerComplate(code);
			}
			
			@Override
			public void onConnectionServerComplate(int code,String serverName) {
				UserApp.LogD("BT","onConnectionServerComplate:"+code+", name = "+serverName);
				BluetoothGameHelper.onConnectionServerComplate(code,serverName);
			}

			@Override
			public void onConnectNewClient(String deviceName) {
				UserApp.LogD("BT","onConnectNewClient:"+deviceName);
				BluetoothGameHelper.onConnectNewClient(deviceName);
			}

			@Override
			public void onScanning(String deivceName) {
				UserApp.LogD("BT","onScanning:"+deivceName);
				BluetoothGameHelper.onScanDevice(deivceName);
			}

			@Override
			public void onScanningEnd() {
				UserApp.LogD("BT","onScanningEnd");
				BluetoothGameHelper.onScanDeviceEnd();
			}

			@Override
			public void onOpenBluetoothComplate(int code) {
				UserApp.LogD("BT","onOpenBluetoothComplate:"+code);
				BluetoothGameHelper.onOpenBluetoothComplate(code);
			}
		};
		mDeviceList = new ArrayList<BluetoothDevice>();
		handler = new MyHandler(this);
		// From here on, results flow manager → handler → delegate → BluetoothGameHelper.
		bluetoothMger = new BluetoothMger((Activity)ctx,handler);
	}
	
	public static void createBluetoothConnectStatic(){
		getInstance().createBluetoothConnect();
	}
	
	public static String getConnectionDevicesStatic(){
		return getInstance().getConnectionDevices();
	}
	
	public static void scanDevicesStatic(){
		getInstance().scanDevices();
	}
	
	public static void scanDevicesCancleStatic(){
		getInstance().scanDevicesCancle();
	}
	
	public static void connectBluetoothStatic(int deviceIndex){
		getInstance().connectBluetooth(deviceIndex);
	}
	
	public static void disconnectStatic(){
		getInstance().disconnect();
	}
	
	public static String getBluetoothNameStatic(){
		return getInstance().getBluetoothName();
	}
	
	/**
	 * Reads the name straight from the default adapter, so it does not need init.
	 */
	private String getBluetoothName(){
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		return mBluetoothAdapter.getName();
	}
	
	
	public static boolean sendMessageStatic(byte[] data){
		return getInstance().sendMessage(data);
	}
	
	/**
	 * A null from the manager becomes an empty array. Callers always get a non-null array, and
	 * length 0 means no data.
	 */
	public static byte[] getMessageStatic(int len){
		byte[] data = getInstance().getMessage(len);
		if(data == null){
			data = new byte[0];
		}
		return data;
	}
	
	
	public void createBluetoothConnect(){
		connectUseType = "server";
		// This sets the server role before enabling Bluetooth, so that onActivityResult and
		// MSG_START can tell which flow is running.
		bluetoothMger.enableBluetoothForServer(REQUEST_CODE,120,REQUEST_CODE_VISIBLE);
	}
	
	/**
	 * Replaces mDeviceList with the manager's list, so the ids in the returned string match
	 * connectBluetooth indices. For example, two devices give {id:0,name:A}{id:1,name:B}.
	 */
	private String getConnectionDevices(){
		mDeviceList.clear();
		mDeviceList = bluetoothMger.getConnectionDevices(0);
		return getDeviceListToJsonString(mDeviceList);
	}
	
	/**
	 * Sets the client role before asking to enable Bluetooth, so the result is reported through
	 * onOpenBluetoothComplate.
	 */
	public void scanDevices(){
		connectUseType = "client";
		bluetoothMger.enableBluetoothForClinet(REQUEST_CODE);
	}
	
	public void scanDevicesCancle(){
		bluetoothMger.cancleSearchBluetooth();
	}
	
	/**
	 * deviceIndex must be an id from the reported strings; an index outside mDeviceList throws
	 * IndexOutOfBoundsException. The true result only means the device was handed to the manager,
	 * not that a connection was made.
	 */
	public boolean connectBluetooth(int deviceIndex){
		BluetoothDevice device = mDeviceList.get(deviceIndex);
		bluetoothMger.doBoundAndConnectDevice(device);
		return true;
	}
	
	public boolean sendMessage(byte[] data){
		return bluetoothMger.sendMessage(data);
	}
	
	public byte[] getMessage(int len){
		return bluetoothMger.getMessage(len);
	}
	
	/**
	 * Leaves the handler, delegate and device list in place, so a later scan or server flow can
	 * reuse them without another init.
	 */
	public void disconnect(){
		bluetoothMger.stopThread();
	}
	
	/**
	 * The host Activity must forward its results here. Results with any other request code pass
	 * through untouched.
	 */
	public void onActivityResult(int requestCode, int resultCode,Intent data) {
		// Codes sent on cancel: server 0, client 0. Codes sent on OK: server 1, client 1.
		// Visibility cancel sends 2, and visibility accepted sends 3 and then starts the server
		// through MSG_START.
		if (requestCode == REQUEST_CODE) { // 打开蓝牙的结果
			if (resultCode != Activity.RESULT_OK) {
				//点击取消
				if(delegate != null){
					if (connectUseType.equals("server")) {
						delegate.onCreateServerComplate(0);
					}else  if (connectUseType.equals("client")) {
						delegate.onOpenBluetoothComplate(0);
					}
				}
			}else{//点击确定
				if(delegate != null && connectUseType.equals("server")){
				  	//创建服务器打开可见
					BluetoothUtils.makeBluetoothVisible(ctx, 120, REQUEST_CODE_VISIBLE);
					delegate.onCreateServerComplate(1);
			    }else if(delegate != null && connectUseType.equals("client")){//点击确定
			    	delegate.onOpenBluetoothComplate(1);
			    }
			}
		}else if(requestCode ==REQUEST_CODE_VISIBLE){
			// Any result other than RESULT_CANCELED counts as accepted.
			if(resultCode == Activity.RESULT_CANCELED){//点击取消
				if(delegate != null && connectUseType.equals("server")){
					delegate.onCreateServerComplate(2);
			     }
			}else{//点击确定
				if(delegate != null && connectUseType.equals("server")){
					delegate.onCreateServerComplate(3);
					// 触发启动蓝牙服务器
					Message message=handler.obtainMessage(BluetoothMger.MSG_START);
					handler.sendMessage(message);
			     }
			}
		}
	}
	
	public  void onDestroy() {
		bluetoothMger.destroy();
		// Runs after the manager is destroyed and drops any result still queued, so no delegate
		// call follows teardown.
		handler.removeCallbacksAndMessages(null);
	}
	
	public  static void showToast(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Joins entries with no separator, and an empty list gives an empty string. A device with a
	 * null name prints as name:null.
	 */
	public static String getDeviceListToJsonString(List<BluetoothDevice> mDeviceList){
		String list = "";
		for (int i = 0; i < mDeviceList.size(); i++){
			BluetoothDevice device = mDeviceList.get(i);
			String msg = String.format("{id:%d,name:%s}", i, device.getName());
			list = String.format("%s%s", list,msg);
		}
		return list;
	}
}
