/*
 * Converts a BaseDeviceBean to and from XML: parse reads it from a stream, and serialize returns
 * it as a string.
 */
package com.ixralin.xml.parser;

import com.ixralin.bean.BaseDeviceBean;

import java.io.InputStream;

/**
 * 设备对象与XML之间的转换
 */
public interface BaseDeviceObjectParser {

	BaseDeviceBean parse(InputStream is) throws Exception;

	String serialize(BaseDeviceBean baseDeviceObject) throws Exception;
}
