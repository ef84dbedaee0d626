/*
 * Holds one scanned device's name and address; BluetoothController.connect takes it, and the tests
 * show an address alone is enough to start a connection.
 */
package com.jalrevik.bean;

/**
 * 
 * Description:扫描到的BLE设备，名字和地址
 */
public class BluetoothDeviceBean extends BaseBean {

	private static final long serialVersionUID = -4785319402561132864L;
	private String name;// 设备名
	private String address;// 设备地址

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

}
