/*
 * Wraps the Android Bluetooth LE adapter in one app-wide controller. It checks BLE support, scans
 * for named devices, connects to one device over GATT, finds one service and characteristic, turns
 * on notifications and writes data to it. Results go to a single Handler as Message codes: 2 for a
 * found device, 3 for a connection with a name/address Bundle, 4 for received data, and 5 both
 * after a 5-second scan timer and on disconnect. The expected order is getInstance(Application),
 * then initBLE or isSupportBLE, setServiceHandler, startScanBLE, connect, and finally write.
 */
package com.jalrevik.controller;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalrevik.bean.BluetoothDeviceBean;
import com.jalrevik.utils.BreathHomeLog;
import com.jalrevik.utils.ConvertUtils;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * 
 * Description:蓝牙设备本身的控制类，主要负责检测蓝牙当前状态，和进行相关蓝牙操作，抛出得到的数据（再使用Handler或接口将数据通知上层）
 * 这只是这里的一个核心控制类
 */
public class BluetoothController {
	private static final String TAG = BluetoothController.class.getSimpleName();//***用来显示类所在日志
	private BluetoothAdapter bleAdapter;
	/**
	 * Set by connect and cleared to null on disconnect; write and stopConnectBLe check it before
	 * use.
	 */
	static BluetoothGatt bleGatt;//***连接上后获取
	/**
	 * Filled by findService after services are discovered and cleared on disconnect; while it is
	 * null, both write methods return false.
	 */
	static BluetoothGattCharacteristic bleGattCharacteristic;//***用于和设备通讯的特征
	/**
	 * Saved in connect so the connected-state callback can put the address and name into its
	 * Bundle.
	 */
	private String deviceAddress;//***设备地址
	private String deviceName;//***设备名

	private Application application = null;
	/**
	 * Whichever getInstance call runs first creates the instance, so that first call fixes the
	 * application and later calls ignore their argument.
	 */
	private static BluetoothController instance = null;

	private onGattNoneListener onGattNoneListener;
	private Handler serviceHandler;// 这是用来通知上层更新界面
 	

	private BluetoothController() {
	}

	private BluetoothController(Application application) {
		this.application = application;
	}

	/**
	 * 返回 BluetoothControl 的全局唯一实例，使用此方法获得实例前，
	 * 应调用 getInstance(Application application)以提供参数 application
	 * 
	 * @return BluetoothControl 的单例
	 */
	public static BluetoothController getInstance() {
		// If this runs first, the instance is created with a null application, and initBLE,
		// isSupportBLE and connect would then fail when they use it.
		if (instance == null) {
			instance = new BluetoothController();
		}
		return instance;
	}

	/**
	 * 获得 BluetoothControl 的全局唯一实例
	 * 
	 * @param application
	 *            当前应用的application
	 * @return BluetoothControl 的单例
	 */
	public static BluetoothController getInstance(Application application) {
		if (instance == null) {
			instance = new BluetoothController(application);
		}
		return instance;
	}
	//***通过回调接口通知上层控制
	public interface onGattNoneListener {
		/**
		 * Called by findService when the discovered service list is empty, after the connection
		 * has been stopped.
		 */
		public void onGattNone();
	}
	public void setOnGattNoneListener(onGattNoneListener listener) {
		this.onGattNoneListener = listener;
	}


	
	/* ********************************************主控制区**********************************************/
	
	
	
	
	/**
	 * 
	 * Description:检测设备支持BLE，该方法进行初始化BLE，使用前先判断
	 * @return
	 */
	public boolean initBLE() {
		// Use this check to determine whether BLE is supported on the device.
		// Then you can selectively disable BLE-related features.
		if (!application.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			return false;
		}
		// Initializes a Bluetooth adapter. For API level 18 and above, get a
		// reference to BluetoothAdapter through BluetoothManager.
		final BluetoothManager bluetoothManager = (BluetoothManager) application
				.getSystemService(Context.BLUETOOTH_SERVICE);
		// Assigns the adapter that every later scan, connect and state method uses, so initBLE or
		// isSupportBLE must run before any of them.
		bleAdapter = bluetoothManager.getAdapter();
		// Checks if Bluetooth is supported on the device.
		if (bleAdapter == null) {//****本机有蓝牙不代表打开有蓝牙
			return false;
		}
		return true;
	}

	/**
	 * 
	 * Description: 检查设备支持蓝牙
	 * @return 是否支持
	 */
	public boolean isSupportBLE() {
		// Performs the same checks as initBLE and has the same side effect: it also sets
		// bleAdapter.
		if (!application.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			return false;
		}
		final BluetoothManager bluetoothManager = (BluetoothManager) application
				.getSystemService(Context.BLUETOOTH_SERVICE);
		bleAdapter = bluetoothManager.getAdapter();
		if (bleAdapter == null) {
			return false;
		}
		return true;
	}
	
	/**
	 * 
	 * Description:设置接收蓝牙事件后处理的Handler.
	 * @param serviceHandler-->蓝牙事件的处理类
	 */
	public void setServiceHandler(Handler serviceHandler) {
		this.serviceHandler = serviceHandler;
	}
	
	/**
	 * 
	 * Description:这个Callback在搜索到周围的蓝牙设备之后返回该设备,这里回调会频繁调用，所以不宜做耗时操作
	 */
	BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
							 byte[] scanRecord) {// 搜索到设备，通知serviceHandler获取到蓝牙设备
			final String name = device.getName();
			// Devices with a null or empty name are dropped, and nothing is sent while no Handler
			// is set.
			if (name == null) {
				return;
			} else if (serviceHandler != null && !name.isEmpty()) {
				Message msgMessage = new Message();
				// Code 2 tells the Handler that obj is a BluetoothDevice.
				msgMessage.what = 2;
				msgMessage.obj = device;
				serviceHandler.sendMessage(msgMessage);
			}
		}
	};

	/**
	 * 
	 * Description:开始搜索BLE设备
	 */
	public void startScanBLE() { //*******************************************************启用蓝牙，这里限时5秒
		bleAdapter.startLeScan(leScanCallback);// 开始扫描
		if (serviceHandler != null) {//****************************************************发送一个Msg，表示5秒后扫描超时
			// The scan is not stopped here and runs until stopScanBLE is called; the delayed code
			// 5 only tells the Handler that five seconds have passed.
			serviceHandler.sendEmptyMessageDelayed(5, 5000);
		}
	}

	/**
	 * 停止扫描.
	 */
	public void stopScanBLE() {
		bleAdapter.stopLeScan(leScanCallback);
	}

	/**
	 * 停止连接并释放资源
	 */
	public void stopConnectBLe() {
		if (null == bleGatt) {
			return;// 防止连接过程中退出导致错误
		}
		// Disconnect and close run only when connect() on the client returns true, and bleGatt
		// stays non-null either way.
		if (bleGatt.connect()) {
			bleGatt.disconnect();
			bleGatt.close(); // 关闭GATT客户端。关闭此Gatt 客户端可重新分配GATT 客户端所关联的相关资源
		}

	}

	/**
	 * 断开蓝牙
	 */
	public void stopBle() {
		// Turns the whole adapter off, whereas stopConnectBLe only affects the GATT link.
		bleAdapter.disable();// 断开蓝牙
	}
	
	/**
	 * 
	 * Description:检测蓝牙当前状态，检测是否处于开启状态
	 * @return
	 */
	public boolean isBleOpen() {
		return bleAdapter.isEnabled();// 判断蓝牙状态
	}

	/**
	 * 
	 * Description:连接蓝牙设备,接收到数据后将其发送给serviceHandler。
	 * 
	 * @param onClickConnectBle
	 */
	public void connect(BluetoothDeviceBean onClickConnectBle) {//*******************************************打开蓝牙连接BLE
		// The adapter is asked to turn on before the device lookup, and getRemoteDevice needs the
		// bean's address to be a valid Bluetooth address string.
		bleAdapter.enable();// 打开蓝牙
		deviceAddress = onClickConnectBle.getAddress();
		deviceName = onClickConnectBle.getName();
		BluetoothDevice myBluetoothDevice  = bleAdapter.getRemoteDevice(onClickConnectBle.getAddress());
		// Any previous client is closed and dropped first. The calling thread then sleeps one
		// second before the new connectGatt, so calling connect from the main thread blocks it for
		// that time.
		if (bleGatt != null) {//*****************************************************************已经连接则关闭连接
			bleGatt.close();// 关闭Gatt客户端
			bleGatt.disconnect();// 断开设备的连接
			bleGatt = null;
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
		/**
		 * 连接的设备可以自动重连如果为true.
		 */
		bleGatt = myBluetoothDevice.connectGatt(application, false,
				bleGattCallback);//******尝试连接设备
	}

	/**
	 * 
	 * Description:尝试连接设备的返回状态，并且在接收到消息时，处理
	 */
	public BluetoothGattCallback bleGattCallback = new BluetoothGattCallback() {
		/**
		 * 此回调函数用来连接设备的消息.
		 */
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			// On connect, code 3 carries a Bundle with the address and name saved by connect.
			// discoverServices then starts the step that ends in onServicesDiscovered and
			// findService. serviceHandler must be set, since both branches use it without a null
			// check.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				Message msgMessage = new Message();
				msgMessage.what = 3;
				Bundle dataBundle = new Bundle();
				dataBundle.putString("address", deviceAddress);
				dataBundle.putString("name", deviceName);
				msgMessage.obj = dataBundle;
				serviceHandler.sendMessage(msgMessage);
				gatt.discoverServices();// 发现设备的服务
				BreathHomeLog
						.i(TAG, "BLE state changes! Connect successful!");
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {//*********************************设备断开
				// Clears both static fields, so write returns false until a new connection finds
				// the characteristic again, and then sends code 5, the same code as the scan
				// timeout.
				bleGatt.close();
				bleGatt.disconnect();
				bleGatt = null;
				bleGattCharacteristic = null;
				serviceHandler.sendEmptyMessage(5);
				BreathHomeLog.i(TAG,
						"BLE state changes! Disconnect or can't connect");
			} else {
				// Other states close only the callback's gatt, and the static bleGatt reference is
				// left as it is.
				gatt.disconnect();
				gatt.close();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {//**************************************************发现服务和特征
			// The status argument is not checked, so the service list is searched whatever the
			// discovery result.
			findService(gatt.getServices());
		}

		/***********************************************以下回调并没有做操作******************************************************/
		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {//描述符的读写
			
		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			
		}

		/**
		 * 设备发出通知时会调用到此接口
		 */
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			// 一旦收到了BLE数据就将其转发出去
			byte[] dataByte = characteristic.getValue();
			// The bytes are turned into a hex string and then passed to toStringHex, and that
			// result is the String sent as obj with code 4.
			if (serviceHandler != null) {
				Message msgMessage = new Message();
				msgMessage.what = 4;// 接收到设备返回的信息
				// 将它打印成十六进制
				String valueString = ConvertUtils.getInstance().byteToHexString(dataByte);
				msgMessage.obj = ConvertUtils.getInstance().toStringHex(valueString);
				serviceHandler.sendMessage(msgMessage);
				BreathHomeLog.i(TAG, TAG + " receive Msg:"
						+ ConvertUtils.getInstance().toStringHex(
								ConvertUtils.getInstance().byteToHexString(dataByte)));
			} else {
				BreathHomeLog.i(TAG, "ServiceHandler is null!");
			}

		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {//特征写入
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {

		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {

		}

		@Override
		public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {

		}

	};

	/**
	 * 
	 * Description:写入对应特征。向设备写入数据
	 * @param destByteArray
	 * @return
	 */
	public boolean write(byte[] destByteArray) { //************************************把数据写入对应特征的值
		// Both the characteristic and the client must exist, which holds only after findService
		// has run on a connected device.
		if(bleGattCharacteristic == null ){
			return false;
		}
		
		if(bleGatt == null){
			return false;
		}
		bleGattCharacteristic.setValue(destByteArray);
		try{
			// Any exception from the write is logged under the tag DeadObjectException and
			// reported as false.
			return bleGatt.writeCharacteristic(bleGattCharacteristic);
		}catch (Exception e){
			BreathHomeLog.d("DeadObjectException", Log.getStackTraceString(e));
		}
		return false;
	}

	/**
	 * 
	 * Description:写入对应特征。写入字符串
	 * @param string
	 * @return
	 */
	public boolean write(String string) {
		if(bleGattCharacteristic == null ){
			return false;
		}
		
		if(bleGatt == null){
			return false;
		}
		// Unlike the byte-array version, this write does not catch exceptions, so they reach the
		// caller.
		bleGattCharacteristic.setValue(string);
		return bleGatt.writeCharacteristic(bleGattCharacteristic);
	}

	/**
	 * 获取对应蓝牙特征.
	 * 
	 * @param list
	 *            设备的服务列表.
	 */
	public void findService(List<BluetoothGattService> list) {
		// Takes the first service with the ffe0 UUID and, inside it, the first characteristic with
		// the ffe1 UUID. The outer loop ends at that service even if no such characteristic is
		// there.
		if (list.size() != 0) {
			Iterator<BluetoothGattService> iterator = list.iterator();
			while (iterator.hasNext()) {
				BluetoothGattService bleService = iterator.next();
				if (bleService
						.getUuid()
						.toString()
						.equalsIgnoreCase(
								"0000ffe0-0000-1000-8000-00805f9b34fb")) {
					List<BluetoothGattCharacteristic> list_characteristics = bleService
							.getCharacteristics();
					Iterator<BluetoothGattCharacteristic> iterator_characteristic = list_characteristics
							.iterator();
					while (iterator_characteristic.hasNext()) {
						BluetoothGattCharacteristic tempCharacteristic = iterator_characteristic
								.next();
						if (tempCharacteristic
								.getUuid()
								.toString()
								.equalsIgnoreCase(
										"0000ffe1-0000-1000-8000-00805f9b34fb")) {
							bleGattCharacteristic = tempCharacteristic;// 赋值		
							break;
						}
					}
					break;
				}
			}

			// Enables notification for the found characteristic, locally and on the device through
			// its configuration descriptor, so onCharacteristicChanged receives its values.
			if (bleGattCharacteristic != null) {
				bleGatt.setCharacteristicNotification(bleGattCharacteristic, true);
				BluetoothGattDescriptor descriptor = bleGattCharacteristic.getDescriptor(
						UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
				if (descriptor != null) {
					descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					bleGatt.writeDescriptor(descriptor);
				}
			}
		} else {
			// An empty list is treated as a failed connection: the client is stopped and the
			// listener, if set, is told.
			stopConnectBLe();
			if (onGattNoneListener != null)
				onGattNoneListener.onGattNone();
		}
	}
	
}
