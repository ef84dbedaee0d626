/*
 * Holds one measurement record from the meter as plain strings, one field per item of the record,
 * filled in through setters. Nothing here parses, converts or range-checks a value. Numbers such
 * as an age or a PEF reading keep whatever text the device sent, and a field that is never set
 * stays null.
 */
package com.jalrevik.bean;

/**
 * 
 * Description:从蓝牙模块收到的一条测量数据，按 BleUtils.translate 的字段顺序存放
 */
public class PefDataFromBleBean extends BaseBean {

	private static final long serialVersionUID = 1853094472316094023L;
	private String type;// 指令类型
	private String imei;// IMEI号
	private String protocolVersion;// 协议版本
	private String channeling;// 设备渠道
	private String length;// 数据长度
	private String sum;// 总条数
	private String num;// 当前条数
	private String date;// 测量时间
	private String gender;// 性别
	private String age;// 年龄
	private String height;// 身高
	private String weight;// 体重
	private String pefValue;// PEF值
	private String fev1Value;// FEV1值
	private String fvcValue;// FVC值
	private String mef75Value;// MEF75值
	private String mef50Value;// MEF50值
	private String mef25Value;// MEF25值
	private String mmefValue;// MMEF值
	private String reserve;// 保留字段
	private String data;// 数据
	private String CRC;// CRC校验

	public void setType(String type) {
		this.type = type;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setProtocolVersion(String protocolVersion) {
		this.protocolVersion = protocolVersion;
	}

	public void setChanneling(String channeling) {
		this.channeling = channeling;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public void setSum(String sum) {
		this.sum = sum;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	/**
	 * Only the PEF, FEV1 and FVC readings have getters; every other field can be set but not read
	 * back from outside the class.
	 */
	public String getPefValue() {
		return pefValue;
	}

	public void setPefValue(String pefValue) {
		this.pefValue = pefValue;
	}

	public String getFev1Value() {
		return fev1Value;
	}

	public void setFev1Value(String fev1Value) {
		this.fev1Value = fev1Value;
	}

	public String getFvcValue() {
		return fvcValue;
	}

	public void setFvcValue(String fvcValue) {
		this.fvcValue = fvcValue;
	}

	public void setMef75Value(String mef75Value) {
		this.mef75Value = mef75Value;
	}

	public void setMef50Value(String mef50Value) {
		this.mef50Value = mef50Value;
	}

	public void setMef25Value(String mef25Value) {
		this.mef25Value = mef25Value;
	}

	public void setMmefValue(String mmefValue) {
		this.mmefValue = mmefValue;
	}

	public void setReserve(String reserve) {
		this.reserve = reserve;
	}

	public void setData(String data) {
		this.data = data;
	}

	/**
	 * The parameter is spelled cRC, so the bare name CRC refers to the field and the assignment
	 * works without this.
	 */
	public void setCRC(String cRC) {
		CRC = cRC;
	}

}
