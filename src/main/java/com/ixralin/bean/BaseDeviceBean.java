/*
 * Holds a device's identity, version and status fields plus a map of extra parameters, and
 * converts them to and from XML text through SaxBaseDeviceObjectParser. objectToString hands the
 * whole bean to the parser's serialize. stringToObject parses the text into a fresh bean, then
 * copies its values in via initWithObject. Parse or serialize failures are printed and swallowed,
 * so callers get an empty string or a bean left unchanged.
 */
package com.ixralin.bean;

import com.ixralin.xml.parser.SaxBaseDeviceObjectParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;

/**
 * 所有设备数据对象数据模型基类
 * 
 */

public class BaseDeviceBean implements Serializable {
	private static final long serialVersionUID = -2574424860096082235L;
	// 储存从设备返回的其它数据
	public HashMap<String, Object> devOthersParams = new HashMap<String, Object>();
	public int idx; // 所在局域网的位置
	public int chn; // 通道号
	public int devType; // 设备类型
	public int devSubType; // 设备子类型
	public int onLine; // 网络状态
	public int devBelong; // 被授权设备的权限
	public String devName; // 设备名字
	public String devSerial; // 设备的序列或ID
	public String devVersion; // 设备固件版本
	public String proVersion; // 播放器版本
	public String sftVersion; // 软件版本
	public String hdwVersion; // 硬件版本
	public String devBrand; // 设备的品牌
	public String devModel; // 设备的型号
	public String devApcVer; // 支持的最新应用版本
	public String devParent; // 父设备的序列号

	/**
	 * A new parser is built on every conversion call, and the field is transient so it is not
	 * written along with the serialized bean.
	 */
	private transient SaxBaseDeviceObjectParser parser;

	public BaseDeviceBean() {

	}

	/**
	 * 通过已存在的BaseDeviceBean对象初始化设备属性值
	 * 
	 * @param deviceObject 用来复制属性值的设备对象
	 * @return 0表示成功
	 */
	public int initWithObject(BaseDeviceBean deviceObject) {
		idx = deviceObject.idx;
		chn = deviceObject.chn;
		devType = deviceObject.devType;
		devSubType = deviceObject.devSubType;
		onLine = deviceObject.onLine;
		devBelong = deviceObject.devBelong;
		devName = deviceObject.devName;
		devSerial = deviceObject.devSerial;
		devVersion = deviceObject.devVersion;
		proVersion = deviceObject.proVersion;
		sftVersion = deviceObject.sftVersion;
		hdwVersion = deviceObject.hdwVersion;
		devBrand = deviceObject.devBrand;
		devModel = deviceObject.devModel;
		devApcVer = deviceObject.devApcVer;
		devParent = deviceObject.devParent;
		// The map is assigned by reference, not copied, so later changes made through either bean
		// show in both.
		devOthersParams = deviceObject.devOthersParams;
		return 0;
	}

	/**
	 * 将设备属性值序列化成XML的格式
	 * 
	 * @return 通过序列化的方式将本对象的属性序列化成以XML的形式的字符串
	 */
	public String objectToString() {
		String value = "";
		parser = new SaxBaseDeviceObjectParser();
		try {
			value = parser.serialize(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * 将设备属性由XML的格式反序列化成对象
	 * 
	 * @param value 用来装xml格式字符串的变量
	 */
	public void stringToObject(String value) {
		parser = new SaxBaseDeviceObjectParser();
		try {
			// The text is encoded as UTF-8 before parsing. A null value throws inside the try, so
			// it is only printed and leaves the bean as it was.
			InputStream stream = new ByteArrayInputStream(value.getBytes("UTF-8"));
			BaseDeviceBean device = parser.parse(stream);
			initWithObject(device);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
