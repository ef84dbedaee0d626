/*
 * Carries the code from the server's code reply, which getBaseMsg trades once for an access token.
 */
package com.jalrevik.bean;

/**
 * 
 * Description:服务器为设备版本下发的 code，用来换取 access_token
 */
public class CodeMsgBean extends BaseBean {

	private static final long serialVersionUID = -2271452318867731349L;
	private String code;// 服务器下发的code

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

}
