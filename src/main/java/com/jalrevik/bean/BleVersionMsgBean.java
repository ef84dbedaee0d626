/*
 * Holds version data that the device sends back during an update: the device's current B1 version
 * string and the FVC, PEF and FEV1 calibration values. The detected-data bean keeps its
 * calibrations as floats, but here they are strings, so any numeric use needs parsing by the
 * caller.
 */
package com.jalrevik.bean;

/**
 * 
 * Description:设备升级回传也版本信息数据模型
 */
public class BleVersionMsgBean extends BaseBean {

	private static final long serialVersionUID = 5117124498345498201L;
	private String deviceCversionB1;// 设备当前的B1版本
	private String fvcCalibration;// FVC的校准值
	private String pefCalibration;// PEF的校准值
	private String fev1Calibration;// FEV1的校准值

	public String getDeviceCversionB1() {
		return deviceCversionB1;
	}

	public void setDeviceCversionB1(String deviceCversionB1) {
		this.deviceCversionB1 = deviceCversionB1;
	}

	public String getFvcCalibration() {
		return fvcCalibration;
	}

	public void setFvcCalibration(String fvcCalibration) {
		this.fvcCalibration = fvcCalibration;
	}

	public String getPefCalibration() {
		return pefCalibration;
	}

	public void setPefCalibration(String pefCalibration) {
		this.pefCalibration = pefCalibration;
	}

	public String getFev1Calibration() {
		return fev1Calibration;
	}

	public void setFev1Calibration(String fev1Calibration) {
		this.fev1Calibration = fev1Calibration;
	}
	
}
