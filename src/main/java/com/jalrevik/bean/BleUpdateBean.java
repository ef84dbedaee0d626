/*
 * Carries the fields of an update-information request that comes from the device, all kept as
 * strings: command code, type, IMEI, protocol version, channel, length, two reserve fields, a
 * request sum and a CRC. Only getters, setters and a toString are present, so nothing here parses
 * or checks the values.
 */
package com.jalrevik.bean;

/**
 * 
 * Description:该类用来封装来自设备请求获取升级信息任务
 */
public class BleUpdateBean extends BaseBean{

	private static final long serialVersionUID = -1177197258472069936L;
	private String commandCode;// 命令码
	private String type;// 指令类型
	private String imei;// IMEI号
	private String protocolVersion;// 协议版本
	private String channeling;// 设备渠道
	private String length;// 数据长度
	private String reserve1;// 保留字段
	private String requestSum;// 请求命令和（仅响应）
	private String reserve2;// 保留字段
	private String CRC;// CRC校验

	public String getCommandCode() {
		return commandCode;
	}

	public void setCommandCode(String commandCode) {
		this.commandCode = commandCode;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getProtocolVersion() {
		return protocolVersion;
	}

	public void setProtocolVersion(String protocolVersion) {
		this.protocolVersion = protocolVersion;
	}

	public String getChanneling() {
		return channeling;
	}

	public void setChanneling(String channeling) {
		this.channeling = channeling;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public String getReserve1() {
		return reserve1;
	}

	public void setReserve1(String reserve) {
		this.reserve1 = reserve;
	}

	public String getCRC() {
		return CRC;
	}

	public void setCRC(String cRC) {
		CRC = cRC;
	}

	public String getRequestSum() {
		return requestSum;
	}

	public void setRequestSum(String requestSum) {
		this.requestSum = requestSum;
	}

	public String getReserve2() {
		return reserve2;
	}

	public void setReserve2(String reserve2) {
		this.reserve2 = reserve2;
	}
	
	@Override
	public String toString() {
		// Joins the fields with ", " in declaration order, with requestSum after reserve1, then
		// appends ",da" after the CRC. String.valueOf and StringBuilder.append both print a null
		// field as "null", so an empty bean gives "null, null, null, null, null, null, null, null,
		// null, null,da".
		return new StringBuilder(String.valueOf(commandCode)).append(", ").append(type).append(", ")
				.append(imei).append(", ").append(protocolVersion).append(", ")
				.append(channeling).append(", ").append(length).append(", ")
				.append(reserve1).append(", ").append(requestSum).append(", ")
				.append(reserve2).append(", ").append(CRC).append(",da")
				.toString();
	}
	
}
