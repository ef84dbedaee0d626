/*
 * Wraps a reply's parsed data; HttpManager builds one only on success and returns null instead on
 * any failure.
 */
package com.jalrevik.bean;

/**
 * 
 * Description:网络请求的返回结果，object 中存放服务器应答解析出的数据
 */
public class ReturnBean<T> extends BaseBean {

	private static final long serialVersionUID = 3398436155738127165L;
	private T object;// 应答数据

	public T getObject() {
		return object;
	}

	public void setObject(T object) {
		this.object = object;
	}

}
