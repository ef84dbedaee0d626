/*
 * Carries the access_token parsed by HttpManager.getBaseMsg; getUpdateProgram sends it back to
 * fetch the program.
 */
package com.jalrevik.bean;

/**
 * 
 * Description:服务器用 code 换来的 access_token，下载升级程序时使用
 */
public class BaseMsgBean extends BaseBean {

	private static final long serialVersionUID = 6912845207364591478L;
	private String access_token;// 访问令牌

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

}
