/*
 * Common Serializable base type that the model classes here extend.
 */
package com.jalrevik.bean;

import java.io.Serializable;

/**
 * 
 * Description: 所有模型类型的父类，所有模型类型都继承与它
 */
public class BaseBean implements Serializable {

	private static final long serialVersionUID = 7639815865530702636L;

}
