/*
 * Mutable holder for one set of readings received over Bluetooth. It stores FEV1, PEF and FVC, the
 * person's height, weight, age and gender, and three calibration values. It also keeps an update
 * flag, a CRC string and a device version string. It has no logic beyond getters, setters and a
 * comma-joined toString.
 */
package com.jalrevik.bean;

/**
 * 
 * Description:封装使用蓝牙获取到的数据
 */
public class BleDetectedBean extends BaseBean{

	private static final long serialVersionUID = -6145521546381674L;
	private long id; // id值
	private float FEV1; // 1秒用力呼气量
	private int PEF; // 呼气的最大流速值
	private float FVC; // 用力肺活量
	private int height; // 身高
	private int weight; // 体重
	private int age; //年龄
	private int gender; // 性别
	private float pefCalibration; // Pef的校准值
	private float fev1Calibration; // Fev1的校准值
	private float fvcCalibration; // FVC的校准值
	private int isUpdate;//是否需要升级
	private String CRC; // 校验位
	private String deviceCversionB1;//设备端的版本号
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public float getFEV1() {
		return FEV1;
	}
	public void setFEV1(float fEV1) {
		FEV1 = fEV1;
	}
	public int getPEF() {
		return PEF;
	}
	public void setPEF(int pEF) {
		PEF = pEF;
	}
	public float getFVC() {
		return FVC;
	}
	public void setFVC(float fVC) {
		FVC = fVC;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public int getWeight() {
		return weight;
	}
	public void setWeight(int weight) {
		this.weight = weight;
	}
	public int getAge() {
		return age;
	}
	public void setAge(int age) {
		this.age = age;
	}
	public int getGender() {
		return gender;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public float getPefCalibration() {
		return pefCalibration;
	}
	public void setPefCalibration(float pefCalibration) {
		this.pefCalibration = pefCalibration;
	}
	public float getFev1Calibration() {
		return fev1Calibration;
	}
	public void setFev1Calibration(float fev1Calibration) {
		this.fev1Calibration = fev1Calibration;
	}
	public float getFvcCalibration() {
		return fvcCalibration;
	}
	public void setFvcCalibration(float fvcCalibration) {
		this.fvcCalibration = fvcCalibration;
	}
	public int getIsUpdate() {
		return isUpdate;
	}
	public void setIsUpdate(int isUpdate) {
		this.isUpdate = isUpdate;
	}
	public String getCRC() {
		return CRC;
	}
	public void setCRC(String cRC) {
		CRC = cRC;
	}
	public String getDeviceCversionB1() {
		return deviceCversionB1;
	}
	public void setDeviceCversionB1(String deviceCversionB1) {
		this.deviceCversionB1 = deviceCversionB1;
	}
	
	@Override
	public String toString() {
		// Builds a comma-delimited line in a fixed order: PEF, FEV1, FVC, the PEF, FEV1 and FVC
		// calibrations, gender, age, height, weight, then isUpdate. The line starts and ends with
		// a comma and leaves out id, CRC and deviceCversionB1. For example, PEF 300, FEV1 2.5, FVC
		// 3.1, all three calibrations 1.0, gender 1, age 40, height 170, weight 65 and isUpdate 0
		// give ",300,2.5,3.1,1.0,1.0,1.0,1,40,170,65,0,".
		return new StringBuilder(",").append(this.PEF).append(",")
				.append(this.FEV1).append(",").append(this.FVC).append(",")
				.append(this.pefCalibration).append(",")
				.append(this.fev1Calibration).append(",")
				.append(this.fvcCalibration).append(",").append(this.gender)
				.append(",").append(this.age).append(",").append(this.height)
				.append(",").append(this.weight).append(",")
				.append(this.isUpdate).append(",").toString();
	}
}
