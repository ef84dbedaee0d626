/*
 * Starts BLE through the BluetoothController singleton when the service is created, then relays
 * the controller's handler messages as app broadcasts. The handler runs on the main looper, so the
 * broadcasts go out from the main thread whichever thread posted the message. A message with any
 * other what value is dropped.
 */
package com.jalrevik.service;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.jalrevik.controller.BluetoothController;

/**
 * 
 * Description:应用的入口，初始化蓝牙控制类，并把它的消息转成 BleStateBroadcast 处理的广播
 */
public class BleService extends Service {
	private BluetoothController bluetoothController;

	/* 接收 BluetoothController 的消息（2 发现设备，3 已连接，4 收到数据，5 扫描超时或断开）并发出广播 */
	private final Handler serviceHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// msg.obj must be a BluetoothDevice here, a Bundle for 3 and a String for 4; any
				// other type throws ClassCastException in the handler.
				BluetoothDevice device = (BluetoothDevice) msg.obj;
				Intent deviceIntent = new Intent("action.update.device.list");
				deviceIntent.putExtra("name", device.getName());
				deviceIntent.putExtra("address", device.getAddress());
				sendBroadcast(deviceIntent);
				break;
			case 3:
				sendBroadcast(new Intent("action.connected.one.device").putExtras((Bundle) msg.obj));
				break;
			case 4:
				sendBroadcast(new Intent("action.receive.message").putExtra("message", (String) msg.obj));
				break;
			case 5:
				// Scanning is halted before the stop broadcast goes out.
				bluetoothController.stopScanBLE();
				sendBroadcast(new Intent("action.stop.connect"));
				break;
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		bluetoothController = BluetoothController.getInstance(getApplication());
		bluetoothController.initBLE();
		bluetoothController.setServiceHandler(serviceHandler);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service works only through onCreate and
		// its broadcasts.
		return null;
	}
}
