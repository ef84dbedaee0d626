package com.jalrevik.broadreceiver;

import com.jalrevik.bean.BluetoothDeviceBean;

/**
 * 
 * Description:作为回调接口，当接收到广播时，使用该接口提示上层状态改变
 */
public interface BroadcastResponse {
	/**
	 * 
	 * Description:通知上层扫描蓝牙成功并且带过去一个封装好的设备对象，里面包含一个BLE设备的信息
	 * @param nearBleDevice
	 */
	void onSearchBleSuccess(BluetoothDeviceBean nearBleDevice);
	
	/**
	 * 
	 * Description:通知上层蓝牙已连接成功
	 */
	void onBleConnect();
	
	/**
	 * 
	 * Description:通知上层蓝牙断开
	 */
	void onBleDisconnect();
	
	/**
	 * 
	 * Description:通知上层蓝牙接收到新的消息
	 * @param bleMsg
	 */
	void onReceiveBleMsg(String bleMsg);
}
