/*
 * Adds nothing to BaseDeviceBean except its own serialization version.
 */
package com.ixralin.bean;

/**
 * 挂在智能设备下的家电（devParent为所属设备的序列号）
 */
public class SmartAppliance extends BaseDeviceBean {
	private static final long serialVersionUID = 1L;
}
