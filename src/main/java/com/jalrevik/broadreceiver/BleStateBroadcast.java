/*
 * Receives broadcasts about Bluetooth events and forwards each one to a single BroadcastResponse.
 * The four events are a found device (name and address wrapped in a BluetoothDeviceBean), a
 * connection, a disconnection, and an incoming message string. Actions are matched
 * case-insensitively, and any other action is ignored.
 */
package com.jalrevik.broadreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalrevik.bean.BluetoothDeviceBean;
import com.jalrevik.utils.BreathHomeLog;

/**
 * 
 * Description:负责处理蓝牙操作过程中的广播
 */
public class BleStateBroadcast extends BroadcastReceiver{
	/* 日志跟踪标签 */
	private static final String TAG = "BleStateBroadcast";
	/* 使用外部接口进行回调,通知上层BLE状态改变 */
	private BroadcastResponse myBroadcastResponse;

	public BroadcastResponse getMyBroadcastResponse() {
		return myBroadcastResponse;
	}

	/**
	 * The response must be set before this receiver gets any of the four handled actions, because
	 * onReceive calls it without a null check.
	 */
	public void setMyBroadcastResponse(BroadcastResponse myBroadcastResponse) {
		this.myBroadcastResponse = myBroadcastResponse;
	}

	/**
	 * getAction() must not return null here, because equalsIgnoreCase is called on it in each
	 * branch test.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// 在这里检测广播，并且处理，操作BLE状态
		if(intent.getAction().equalsIgnoreCase("action.update.device.list")){// 检测到周围BLE
			// 得到具体的设备名字和地址，然后将其封装成对象交由上层处理
			String deviceName = intent.getStringExtra("name");
			String deviceAddress = intent.getStringExtra("address");
			BluetoothDeviceBean myBluetoothDeviceBean  = new BluetoothDeviceBean();
			myBluetoothDeviceBean.setName(deviceName);
			myBluetoothDeviceBean.setAddress(deviceAddress);
			myBroadcastResponse.onSearchBleSuccess(myBluetoothDeviceBean);
			BreathHomeLog.i(TAG, "Found out the Ble-->name:"+deviceName+";address:"+deviceAddress+".");
		}else if(intent.getAction().equalsIgnoreCase("action.connected.one.device")){// 连接BLE设备
			// 告诉上层BLE已经连接
			myBroadcastResponse.onBleConnect();
			BreathHomeLog.i(TAG, "BLE is connected");
		}else if(intent.getAction().equalsIgnoreCase("action.stop.connect")){// 断开BLE
			// 通知上层断开BLE
			myBroadcastResponse.onBleDisconnect();
			BreathHomeLog.i(TAG, "BLE stop connect.");
		}else if(intent.getAction().equalsIgnoreCase("action.receive.message")){// 蓝牙接收到新消息
			// 通知上层蓝牙接收到的消息
			String message = intent.getStringExtra("message");
			myBroadcastResponse.onReceiveBleMsg(message);
			BreathHomeLog.i(TAG, "Receive msg from BLe:"+intent.getStringExtra("message"));
		}
	}

}
