/*
 * A device record from BaseDeviceBean plus its attached appliances and LAN address and port.
 */
package com.ixralin.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能设备（转发器），带挂在它下面的家电
 */
public class SmartDevice extends BaseDeviceBean {
	private static final long serialVersionUID = 1L;

	/**
	 * Starts as an empty list, never null.
	 */
	public List<SmartAppliance> subDeviceList = new ArrayList<SmartAppliance>(); // 下挂的家电
	public String devIPAddress; // 局域网IP地址
	public int devServicePort; // 服务端口
}
