/*
 * Turns XML replies from a server or device into the SDK's beans, lists and maps. Every method
 * parses its own byte array with a new DOM builder that rejects DOCTYPE, and no state is shared
 * between calls, so they can run in any order. Most methods return an int: -1 when the bytes could
 * not be parsed, a server code from the root's errCode or result attribute in the methods that
 * read one, and 0 otherwise, even when the expected elements are absent. Lists passed in are
 * appended to and never cleared. Numeric attributes are parsed without catching
 * NumberFormatException, so a malformed number reaches the caller.
 */
package com.ixralin.xml.parser;

import com.ixralin.Charset.CharTools;
import com.ixralin.Charset.StringUtils;
import com.ixralin.Encrypt.AESEncrypt;
import com.ixralin.Encrypt.MD5;
import com.ixralin.bean.AppVersionBean;
import com.ixralin.bean.MQTTBean;
import com.ixralin.bean.ShareDeviceBean;
import com.ixralin.bean.ShareUserBean;
import com.ixralin.bean.SmartAppliance;
import com.ixralin.bean.SmartDevice;
import com.ixralin.bean.UserBean;
import com.ixralin.bean.WeatherBean;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Holds only static parsers and no fields, so nothing is shared between calls except the objects
 * each caller passes in.
 */
public class SDKFunctions {
	
	/**
	 * Returns the first status code it finds, even when that code is 0. It checks these sources in
	 * order: the root errCode attribute, the root result attribute, the first body element's
	 * result attribute, and then the text of the first code element under that body, but only when
	 * the body's type is ERROR. For <r><body type="ERROR"><code>12</code></body></r> the first
	 * three sources are empty and 12 is returned. When no source has a value the result is 0, and
	 * unparseable bytes give -1.
	 */
	public static int parseResultCode(byte[] xml){
		// Each call builds its own factory, so no parser state carries over between calls; every
		// method below repeats this same setup.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// reject DOCTYPE declarations so external entities are never resolved
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// If the factory does not recognise this feature, the error is printed here and setup
			// continues.
			e.printStackTrace();
		}
		DocumentBuilder builder = null;
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		Document document = null;
		try {
			// Parse errors are caught and printed below and leave document null, so the check that
			// follows turns them into the -1 return.
			document = builder.parse(new ByteArrayInputStream(xml));
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if (document == null) // not XML, or cut short
			return -1;
		Element element = document.getDocumentElement();
		// getAttribute returns an empty string rather than null for an absent attribute, which is
		// why emptiness is the presence test. A non-numeric value makes Integer.parseInt throw
		// NumberFormatException to the caller.
		String errCode = element.getAttribute("errCode");
		if(!StringUtils.isEmpty(errCode))
			return Integer.parseInt(errCode);
		errCode = element.getAttribute("result");
		if(!StringUtils.isEmpty(errCode))
			return Integer.parseInt(errCode);
		
		// getElementsByTagName searches all descendants, so item(0) is the first body in document
		// order at any depth, not only a direct child.
		NodeList bodyNodeList = element.getElementsByTagName("body");
		if(bodyNodeList.getLength() > 0) {
			Element bodyElement = (Element) bodyNodeList.item(0);
			// The comparison is case-sensitive, and its result is used only by the code-element
			// fallback further down.
			boolean isError = bodyElement.getAttribute("type").equals("ERROR");
			errCode = bodyElement.getAttribute("result");
			if(!StringUtils.isEmpty(errCode))
				return Integer.parseInt(errCode);
			NodeList codeNodeList = bodyElement.getElementsByTagName("code");
			// Without type ERROR the code element is ignored, so <body><code>7</code></body> still
			// yields 0.
			if(isError && codeNodeList.getLength() > 0) {
				Element codeElement = (Element)codeNodeList.item(0);
				errCode = codeElement.getTextContent();
				if(!StringUtils.isEmpty(errCode))
					return Integer.parseInt(errCode);
			}
			
			NodeList resultNodeList = bodyElement.getElementsByTagName("result");
			Element resultElement = (Element)resultNodeList.item(0);
			if(resultElement != null && "1".equals(resultElement.getTextContent())) {
			}
		}
		// Reached when no source held a value; callers cannot tell this apart from an explicit 0
		// code.
		return 0;
	}
	
	/**
	 * Appends one SmartDevice to devList for each smartDevice element under
	 * result/smartDeviceList, with that device's appliances as subdevices. A nonzero errCode or
	 * result on the root is returned before anything is read. Unparseable bytes give -1, and every
	 * other case gives 0, including a missing result or smartDeviceList element. A caller that
	 * reuses devList must empty it first.
	 */
	public static int parseDeviceList(byte[] xml, List<SmartDevice> devList) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// reject DOCTYPE declarations so external entities are never resolved
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		DocumentBuilder builder = null;
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		Document document = null;
		try {
			document = builder.parse(new ByteArrayInputStream(xml));
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if (document == null) // not XML, or cut short
			return -1;
		Element element = document.getDocumentElement();
		String errCode = element.getAttribute("errCode");
		// Unlike parseResultCode, an errCode of 0 does not end the method; parsing falls through
		// to the result attribute and then to the device list.
		if(errCode != null && !errCode.equals("")) {
			int errorCode = Integer.parseInt(errCode);
			if(errorCode != 0) {
				return errorCode;
			}
		}
		
		String result = element.getAttribute("result");
		if(result != null && !result.equals("")) {
			int errorCode = Integer.parseInt(result);
			if(errorCode != 0) {
				return errorCode;
			}
		}
		
		// This looks up a result element, which is distinct from the root's result attribute
		// checked above. Only descendants are searched, so the root never matches itself.
		NodeList resultNodeList = element.getElementsByTagName("result");
		if(resultNodeList == null)
			return 0;
		// item(0) is null when no result element exists, which ends the call with 0 and leaves
		// devList unchanged.
		Element resultElement = (Element)resultNodeList.item(0);
		if(resultElement == null)
			return 0;
		
		NodeList smartDeviceListNodeList = resultElement.getElementsByTagName("smartDeviceList");
		if(smartDeviceListNodeList == null)
			return 0;
		Element smartDeviceListElement = (Element)smartDeviceListNodeList.item(0);
		if(smartDeviceListElement == null)
			return 0;
		
		// Matches smartDevice elements at any depth below the list element, in document order.
		NodeList smartDeviceNodeList = smartDeviceListElement.getElementsByTagName("smartDevice");
		
		for(int i=0;i<smartDeviceNodeList.getLength();i++){
			Element smartDeviceElement = (Element)smartDeviceNodeList.item(i);
			SmartDevice device = new SmartDevice();
			// item(i) is non-null for every index below getLength, so each matched element
			// produces a device.
			if(smartDeviceElement != null) {
				device.devSerial = smartDeviceElement.getAttribute("sn");
				device.devVersion = smartDeviceElement.getAttribute("ver");
				// devType, devSubType, status and belong are required integers. An absent one
				// reads as an empty string and Integer.parseInt throws NumberFormatException,
				// which ends the call with devList holding only the devices added before this one.
				device.devType = Integer.parseInt(smartDeviceElement.getAttribute("devType"));
				device.devSubType = Integer.parseInt(smartDeviceElement.getAttribute("devSubType"));
				device.onLine = Integer.parseInt(smartDeviceElement.getAttribute("status"));
				device.proVersion = smartDeviceElement.getAttribute("pv");
				device.sftVersion = smartDeviceElement.getAttribute("sv");
				device.hdwVersion = smartDeviceElement.getAttribute("hw");
				device.devBelong = Integer.parseInt(smartDeviceElement.getAttribute("belong"));
				device.devName = CharTools.Utf8URLdecode(smartDeviceElement.getAttribute("name"));
				// Only the first applianceList element under the device is read, but the appliance
				// search inside it reaches any depth.
				NodeList applianceListNodeList = smartDeviceElement.getElementsByTagName("applianceList");
				if(applianceListNodeList != null) {
					Element applianceListElement = (Element)applianceListNodeList.item(0);
					if(applianceListElement != null) {
						NodeList applianceNodeList = applianceListElement.getElementsByTagName("appliance");
						for(int j=0;j<applianceNodeList.getLength();j++) {
							Element applianceElement = (Element)applianceNodeList.item(j);
							SmartAppliance smartAppliance = new SmartAppliance();
							smartAppliance.devSerial = applianceElement.getAttribute("sn");
							// typeId and apc_model are required integers, handled the same way as
							// the device's numeric attributes.
							smartAppliance.devType = Integer.parseInt(applianceElement.getAttribute("typeId"));
							smartAppliance.devSubType = Integer.parseInt(applianceElement.getAttribute("apc_model"));
							smartAppliance.devName = CharTools.Utf8URLdecode(applianceElement.getAttribute("name"));
							smartAppliance.devBrand = applianceElement.getAttribute("brand");
							smartAppliance.devModel = applianceElement.getAttribute("model");
							smartAppliance.devApcVer = applianceElement.getAttribute("apc_ver");
							// chn is the only optional numeric attribute: it is parsed only when
							// present, and otherwise the appliance keeps its default value.
							String chn = applianceElement.getAttribute("chn");
							if(!StringUtils.isEmpty(chn))
								smartAppliance.chn = Integer.valueOf(chn);
							// idx is the position the appliance is about to take in subDeviceList,
							// so appliances are numbered 0, 1, 2 in document order. This read must
							// come before the add at the end of the loop.
							smartAppliance.idx = device.subDeviceList.size();
							// The appliance copies its version, parent serial, online state,
							// ownership and version strings from the device, so those fields must
							// be set on the device before this loop runs.
							smartAppliance.devVersion = device.devVersion;
							smartAppliance.devParent = device.devSerial;
							smartAppliance.onLine = device.onLine;
							smartAppliance.devBelong = device.devBelong;
							smartAppliance.sftVersion = device.sftVersion;
							smartAppliance.hdwVersion = device.hdwVersion;
							smartAppliance.proVersion = device.proVersion;
							device.subDeviceList.add(smartAppliance);
						}
					}
				}
			}
			// A device is added only after all its appliances are read, so a number failure inside
			// the appliance loop leaves this device out of devList.
			devList.add(device);
		}
		
		return 0;
	}
	
	/**
	 * Fills an existing SmartDevice from a device's reply. Every attribute of the root, and of the
	 * first device element under the first body, is copied into devOthersParams, and the typed
	 * fields are then read back from that map. The supplied address is recorded and the device is
	 * marked online, but only when a device element exists. Returns -1 for unparseable bytes and 0
	 * otherwise; no error code is checked.
	 */
	public static int parseDevice(byte[] xml, SmartDevice device, String devIPAddress)
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// reject DOCTYPE declarations so external entities are never resolved
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		DocumentBuilder builder = null;
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		Document document = null;
		try {
			document = builder.parse(new ByteArrayInputStream(xml));
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if (document == null) // not XML, or cut short
			return -1;
		Element element = document.getDocumentElement();
		// Root attributes go in first, so a device attribute with the same name overwrites the
		// root value in devOthersParams.
		if(element.hasAttributes()) {
			NamedNodeMap params = element.getAttributes();
			for (int j = 0; j < params.getLength(); j++) {
				Node item = params.item(j);
				device.devOthersParams.put(item.getNodeName(), item.getNodeValue());
				// sn sets the serial early; when a device element follows, its serial attribute
				// replaces this value.
				if(StringUtils.isEquals(item.getNodeName(), "sn"))
					device.devSerial = item.getNodeValue();
			}
		}
		NodeList bodyNodeList = element.getElementsByTagName("body");
		if(bodyNodeList != null) {
			Element bodyElement = (Element) bodyNodeList.item(0);
			if(bodyElement != null) {
				NodeList deviceNodeList = bodyElement.getElementsByTagName("device");
				// Everything from here on runs only when a device element exists; otherwise the
				// call returns 0 with only the root attributes applied.
				if(deviceNodeList.getLength() > 0) {
					Element deviceElement = (Element)deviceNodeList.item(0);
					if(deviceElement.hasAttributes()) {
						NamedNodeMap params = deviceElement.getAttributes();
						for (int j = 0; j < params.getLength(); j++) {
							Node item = params.item(j);
							device.devOthersParams.put(item.getNodeName(), item.getNodeValue());
						}
					}
					
					// This is written after the attribute copy, so an ipaddr attribute in the XML
					// is replaced by the supplied address.
					device.devOthersParams.put("ipaddr", devIPAddress);
					device.devIPAddress = devIPAddress;
					device.onLine = 1;
					// name, serial and port must each be present on the root or device element,
					// because the map lookup result is dereferenced with toString; port must also
					// be an integer. apc_type and brand are optional and are checked for null
					// first.
					device.devName = CharTools.Utf8URLdecode(device.devOthersParams.get("name").toString());
					// This overwrites any serial taken from the root sn attribute.
					device.devSerial = device.devOthersParams.get("serial").toString();
					device.devServicePort = Integer.parseInt(device.devOthersParams.get("port").toString());
					if(device.devOthersParams.get("apc_type") != null)
						device.devType = Integer.parseInt(device.devOthersParams.get("apc_type").toString());
					if(device.devOthersParams.get("brand") != null)
						device.devBrand = device.devOthersParams.get("brand").toString();
				}
			}
		}
		
		return 0;
	}

	/**
	 * Appends one ShareUserBean to shareUserList for each shareApc element under the first
	 * result's first items element. Every attribute is optional: getAttributeNode returns null for
	 * an absent one, the matching setter is skipped, and the bean keeps its default. Returns -1
	 * for unparseable bytes and 0 otherwise; the root's error attributes are not consulted.
	 */
	public static int parseMineShareList(byte[] xml, List<ShareUserBean> shareUserList) {

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// reject DOCTYPE declarations so external entities are never resolved
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		DocumentBuilder builder = null;
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		Document document = null;
		try {
			document = builder.parse(new ByteArrayInputStream(xml));
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (document == null) // not XML, or cut short
			return -1;
		Element element = document.getDocumentElement();

		NodeList resultNodeList = element.getElementsByTagName("result");
		if (resultNodeList == null)
			return 0;
		Element resultElement = (Element) resultNodeList.item(0);
		if (resultElement == null)
			return 0;

		NodeList itemsNodeList = resultElement.getElementsByTagName("items");
		if (itemsNodeList == null)
			return 0;
		Element itemsElement = (Element) itemsNodeList.item(0);
		if (itemsElement == null)
			return 0;

		NodeList shareApcNodeList = itemsElement
				.getElementsByTagName("shareApc");

		for (int i = 0; i < shareApcNodeList.getLength(); i++) {
			Element shareApcElement = (Element) shareApcNodeList.item(i);
			ShareUserBean shareUserBean = null;
			// The element is non-null for every index below getLength, so each match yields a
			// bean.
			if(shareApcElement != null) {
				shareUserBean = new ShareUserBean();
				// Attribute names are case-sensitive; this method reads sid, while
				// parseOtherShareList reads sId.
				Attr sidAttr = shareApcElement.getAttributeNode("sid");
				if(sidAttr != null) {
					shareUserBean.setsId(sidAttr.getValue());					
				}
				Attr destUserAttr = shareApcElement.getAttributeNode("destUser");
				if(destUserAttr != null) {
					shareUserBean.setDestUser(destUserAttr.getValue());
				}
				Attr shareTypeAttr = shareApcElement.getAttributeNode("shareType");
				if(shareTypeAttr != null) {
					String shareType = shareTypeAttr.getValue();
					// An empty shareType is skipped rather than parsed. A non-numeric one makes
					// Integer.valueOf throw NumberFormatException, which ends the call with only
					// the earlier beans in the list.
					if(!StringUtils.isEmpty(shareType)) {
						shareUserBean.setShareType(Integer.valueOf(shareTypeAttr.getValue()));
					}
				}
				Attr startDateAttr = shareApcElement.getAttributeNode("startDate");
				if(startDateAttr != null) {
					shareUserBean.setStartDate(startDateAttr.getValue());
				}
				Attr endDateAttr = shareApcElement.getAttributeNode("endDate");
				if(endDateAttr != null) {
					shareUserBean.setEndDate(endDateAttr.getValue());
				}
				shareUserList.add(shareUserBean);
			}
		}

		return 0;
	}

	/**
	 * Follows the same path as parseMineShareList (result, then items, then each shareApc) but
	 * builds ShareDeviceBean objects. Every attribute, shareType included, is passed on as a
	 * string, so no value here can cause a number failure. Absent attributes leave their setters
	 * uncalled.
	 */
	public static int parseOtherShareList(byte[] xml, List<ShareDeviceBean> shareList) {

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// reject DOCTYPE declarations so external entities are never resolved
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		DocumentBuilder builder = null;
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		Document document = null;
		try {
			document = builder.parse(new ByteArrayInputStream(xml));
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (document == null) // not XML, or cut short
			return -1;
		Element element = document.getDocumentElement();

		NodeList resultNodeList = element.getElementsByTagName("result");
		if (resultNodeList == null)
			return 0;
		Element resultElement = (Element) resultNodeList.item(0);
		if (resultElement == null)
			return 0;

		NodeList itemsNodeList = resultElement.getElementsByTagName("items");
		if (itemsNodeList == null)
			return 0;
		Element itemsElement = (Element) itemsNodeList.item(0);
		if (itemsElement == null)
			return 0;

		NodeList shareApcNodeList = itemsElement
				.getElementsByTagName("shareApc");

		for (int i = 0; i < shareApcNodeList.getLength(); i++) {
			Element shareApcElement = (Element) shareApcNodeList.item(i);
			ShareDeviceBean shareDeviceBean  = null;
			if(shareApcElement != null) {
				shareDeviceBean = new ShareDeviceBean();
				Attr sidAttr = shareApcElement.getAttributeNode("sId");
				if(sidAttr != null) {
					shareDeviceBean.setsId(sidAttr.getValue());					
				}
				
				Attr adminUserAttr = shareApcElement.getAttributeNode("adminUser");
				if(adminUserAttr != null) {
					shareDeviceBean.setAdminUser(adminUserAttr.getValue());					
				}
				Attr devSNAttr = shareApcElement.getAttributeNode("devSN");
				if(devSNAttr != null) {
					shareDeviceBean.setDevSN(devSNAttr.getValue());					
				}
				Attr subSNAttr = shareApcElement.getAttributeNode("subSN");
				if(subSNAttr != null) {
					shareDeviceBean.setSubSN(subSNAttr.getValue());					
				}
				Attr devNameAttr = shareApcElement.getAttributeNode("devName");
				if(devNameAttr != null) {
					shareDeviceBean.setDevName(devNameAttr.getValue());					
				}
				Attr acpTypeAttr = shareApcElement.getAttributeNode("acpType");
				if(acpTypeAttr != null) {
					shareDeviceBean.setAcpType(acpTypeAttr.getValue());					
				}
				Attr apcNameAttr = shareApcElement.getAttributeNode("apcName");
				if(apcNameAttr != null) {
					shareDeviceBean.setApcName(apcNameAttr.getValue());					
				}
				Attr brandAttr = shareApcElement.getAttributeNode("brand");
				if(brandAttr != null) {
					shareDeviceBean.setBrand(brandAttr.getValue());					
				}
				Attr modelAttr = shareApcElement.getAttributeNode("model");
				if(modelAttr != null) {
					shareDeviceBean.setModel(modelAttr.getValue());					
				}
				Attr acpVerAttr = shareApcElement.getAttributeNode("acp_ver");
				if(acpVerAttr != null) {
					shareDeviceBean.setAcpVer(acpVerAttr.getValue());					
				}
				Attr proVerAttr = shareApcElement.getAttributeNode("pro_ver");
				if(proVerAttr != null) {
					shareDeviceBean.setProVer(proVerAttr.getValue());					
				}
				Attr shareTypeAttr = shareApcElement.getAttributeNode("shareType");
				if(shareTypeAttr != null) {
					shareDeviceBean.setShareType(shareTypeAttr.getValue());					
				}
				Attr startDateAttr = shareApcElement.getAttributeNode("startDate");
				if(startDateAttr != null) {
					shareDeviceBean.setStartDate(startDateAttr.getValue());					
				}
				Attr endDateAttr = shareApcElement.getAttributeNode("endDate");
				if(endDateAttr != null) {
					shareDeviceBean.setEndDate(endDateAttr.getValue());					
				}
				Attr functionAttr = shareApcElement.getAttributeNode("function");
				if(functionAttr != null) {
					shareDeviceBean.setFunction(functionAttr.getValue());					
				}
				// A shareApc element with none of these attributes still adds a bean holding only
				// defaults.
				shareList.add(shareDeviceBean);
			}
		}

		return 0;
	}
	
	/**
	 * Copies the attributes of the first item element under the first result element into the
	 * caller's WeatherBean. Absent attributes leave their fields untouched, so a reused bean keeps
	 * values from an earlier reply. Returns -1 for unparseable bytes and 0 otherwise, including
	 * when result or item is absent.
	 */
	public static int parseWeather(byte[] xml, WeatherBean bean) {
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// reject DOCTYPE declarations so external entities are never resolved
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		DocumentBuilder builder = null;
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		Document document = null;
		try {
			document = builder.parse(new ByteArrayInputStream(xml));
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if (document == null) // not XML, or cut short
			return -1;
		Element element = document.getDocumentElement();
		
		NodeList resultNodeList = element.getElementsByTagName("result");
		if (resultNodeList == null)
			return 0;
		Element resultElement = (Element) resultNodeList.item(0);
		if (resultElement == null)
			return 0;
		
		// item is searched at any depth below result, so it need not be a direct child.
		NodeList itemNodeList = resultElement.getElementsByTagName("item");
		if (itemNodeList == null)
			return 0;
		Element itemElement = (Element) itemNodeList.item(0);
		if (itemElement == null)
			return 0;
		
		// t, h, d_t, n_t, is_day, pm25, pm10, co, co2, o3 and no2 go through Integer.valueOf. A
		// value such as 23.5, or an empty string, throws NumberFormatException, and fields set
		// before that point keep their new values.
		Attr tAttr = itemElement.getAttributeNode("t");
		if(tAttr != null) {
			bean.setT(Integer.valueOf(tAttr.getValue()));					
		}
		
		Attr hAttr = itemElement.getAttributeNode("h");
		if(hAttr != null) {
			bean.setH(Integer.valueOf(hAttr.getValue()));					
		}
		
		// Text attributes such as weather are stored exactly as received, with no decoding.
		Attr weatherAttr = itemElement.getAttributeNode("weather");
		if(weatherAttr != null) {
			bean.setWeather(weatherAttr.getValue());					
		}
		
		Attr w_pAttr = itemElement.getAttributeNode("w_p");
		if(w_pAttr != null) {
			bean.setWp(w_pAttr.getValue());					
		}
		
		Attr w_dAttr = itemElement.getAttributeNode("w_d");
		if(w_dAttr != null) {
			bean.setWd(w_dAttr.getValue());					
		}
		
		Attr d_tAttr = itemElement.getAttributeNode("d_t");
		if(d_tAttr != null) {
			bean.setDt(Integer.valueOf(d_tAttr.getValue()));					
		}
		
		Attr n_tAttr = itemElement.getAttributeNode("n_t");
		if(n_tAttr != null) {
			bean.setNt(Integer.valueOf(n_tAttr.getValue()));					
		}
		Attr warn_typeAttr = itemElement.getAttributeNode("warn_type");
		if(warn_typeAttr != null) {
			bean.setWarnType(warn_typeAttr.getValue());					
		}
		Attr warn_levelAttr = itemElement.getAttributeNode("warn_level");
		if(warn_levelAttr != null) {
			bean.setWarnLevel(warn_levelAttr.getValue());					
		}
		Attr weather_dAttr = itemElement.getAttributeNode("weather_d");
		if(weather_dAttr != null) {
			bean.setWeatherD(weather_dAttr.getValue());					
		}
		Attr weather_nAttr = itemElement.getAttributeNode("weather_n");
		if(weather_nAttr != null) {
			bean.setWeatherN(weather_nAttr.getValue());					
		}
		Attr is_dayAttr = itemElement.getAttributeNode("is_day");
		if(is_dayAttr != null) {
			bean.setIsDay(Integer.valueOf(is_dayAttr.getValue()));					
		}
		Attr pm25Attr = itemElement.getAttributeNode("pm25");
		if(pm25Attr != null) {
			bean.setPm25(Integer.valueOf(pm25Attr.getValue()));					
		}
		Attr pm10Attr = itemElement.getAttributeNode("pm10");
		if(pm10Attr != null) {
			bean.setPm10(Integer.valueOf(pm10Attr.getValue()));					
		}
		Attr coAttr = itemElement.getAttributeNode("co");
		if(coAttr != null) {
			bean.setCo(Integer.valueOf(coAttr.getValue()));					
		}
		Attr co2Attr = itemElement.getAttributeNode("co2");
		if(co2Attr != null) {
			bean.setCo2(Integer.valueOf(co2Attr.getValue()));					
		}
		Attr o3Attr = itemElement.getAttributeNode("o3");
		if(o3Attr != null) {
			bean.setO3(Integer.valueOf(o3Attr.getValue()));					
		}
		Attr no2Attr = itemElement.getAttributeNode("no2");
		if(no2Attr != null) {
			bean.setNo2(Integer.valueOf(no2Attr.getValue()));					
		}
		Attr lunarAttr = itemElement.getAttributeNode("lunar");
		if(lunarAttr != null) {
			bean.setLunar(lunarAttr.getValue());					
		}
		Attr dress_lvAttr = itemElement.getAttributeNode("dress_lv");
		if(dress_lvAttr != null) {
			bean.setDressLv(dress_lvAttr.getValue());					
		}
		Attr dress_descAttr = itemElement.getAttributeNode("dress_desc");
		if(dress_descAttr != null) {
			bean.setDressDesc(dress_descAttr.getValue());					
		}
		Attr sport_lvAttr = itemElement.getAttributeNode("sport_lv");
		if(sport_lvAttr != null) {
			bean.setSportLv(sport_lvAttr.getValue());					
		}
		Attr sport_descAttr = itemElement.getAttributeNode("sport_desc");
		if(sport_descAttr != null) {
			bean.setSportDesc(sport_descAttr.getValue());					
		}
		Attr uv_lvAttr = itemElement.getAttributeNode("uv_lv");
		if(uv_lvAttr != null) {
			bean.setUvLv(uv_lvAttr.getValue());					
		}
		Attr uv_descAttr = itemElement.getAttributeNode("uv_desc");
		if(uv_descAttr != null) {
			bean.setUvDesc(uv_descAttr.getValue());					
		}
		Attr cold_lvAttr = itemElement.getAttributeNode("cold_lv");
		if(cold_lvAttr != null) {
			bean.setColdLv(cold_lvAttr.getValue());					
		}
		Attr cold_descAttr = itemElement.getAttributeNode("cold_desc");
		if(cold_descAttr != null) {
			bean.setColdDesc(cold_descAttr.getValue());					
		}
		Attr privceAttr = itemElement.getAttributeNode("privce");
		if(privceAttr != null) {
			bean.setPrivce(privceAttr.getValue());					
		}
		Attr cityAttr = itemElement.getAttributeNode("city");
		if(cityAttr != null) {
			bean.setCity(cityAttr.getValue());					
		}
		Attr districtAttr = itemElement.getAttributeNode("district");
		if(districtAttr != null) {
			bean.setDistrict(districtAttr.getValue());					
		}
		// ts is kept as a string; no time parsing is done here.
		Attr tsAttr = itemElement.getAttributeNode("ts");
		if(tsAttr != null) {
			bean.setTs(tsAttr.getValue());					
		}
		
		return 0;
	}

	/**
	 * Reads a login reply into userBean and derives the session key and data key from the
	 * encrypted access token. A nonzero root errCode or result is returned before any field is
	 * set. Unparseable bytes give -1, and 0 covers both success and replies that lack a result or
	 * userInfo element. userName, pwd and clientId are used only to derive the decryption key.
	 */
	public static int parseLoginInfo(byte[] xml, String userName, String pwd, String clientId, UserBean userBean) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// reject DOCTYPE declarations so external entities are never resolved
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		DocumentBuilder builder = null;
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		Document document = null;
		try {
			document = builder.parse(new ByteArrayInputStream(xml));
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if (document == null) // not XML, or cut short
			return -1;
		Element element = document.getDocumentElement();
		
		String errCode = element.getAttribute("errCode");
		if(errCode != null && !errCode.equals("")) {
			int errorCode = Integer.parseInt(errCode);
			if(errorCode != 0) {
				return errorCode;
			}
		}
		
		String result = element.getAttribute("result");
		if(result != null && !result.equals("")) {
			int errorCode = Integer.parseInt(result);
			if(errorCode != 0) {
				return errorCode;
			}
		}
		
		// result here is an element; the check above read an attribute of the same name on the
		// root.
		NodeList resultNodeList = element.getElementsByTagName("result");
		if (resultNodeList == null)
			return 0;
		Element resultElement = (Element) resultNodeList.item(0);
		if(resultElement == null) {
			return 0;
		}
		
		// sessionId and accessToken are attributes of the result element itself, while userInfo is
		// a child element looked up later.
		Attr sessionIdAttr = resultElement.getAttributeNode("sessionId");
		if(sessionIdAttr != null) {
			String sessionId = sessionIdAttr.getValue();
			userBean.setSessionId(sessionId);					
		}
		
		Attr accessTokenAttr = resultElement.getAttributeNode("accessToken");
		if(accessTokenAttr != null) {
			String accessToken = accessTokenAttr.getValue();
			// The raw token is stored even when the decryption below does not succeed.
			userBean.setAccessToken(accessToken);
			
			if(accessToken != null && !accessToken.equals("")) {
				// the token is AES-encrypted with the first 16 chars of MD5(user + client id + MD5(password))
				String MD5String = MD5.getMD5String(String.format("%s%s%s",
						userName, clientId,
						MD5.getMD5String(pwd)));
				// substring needs a digest of at least 16 characters. String.format writes a null
				// userName or clientId as the text null, so a key is still computed, just from
				// that text.
				String dataStr = MD5String.substring(0, 16);
				// Each null check below stops the derivation quietly: sessionKey and dataKey stay
				// unset and the method still goes on to read userInfo.
				byte[] encodeBody = AESEncrypt.toByte(accessToken);
				if(encodeBody != null) {
					byte[] plain = AESEncrypt.decryptData(dataStr, encodeBody, 0, encodeBody.length);
					if(plain != null) {
						// new String decodes the decrypted bytes with the platform default
						// charset.
						String sessionKey = new String(plain);
						userBean.setSessionKey(sessionKey);
						
						// the data key is every second character of the session key
						String dataKey = new String();
						// Keeps the characters at indices 0, 2, 4 and so on: the session key
						// abcdef gives ace, and a 32-character key gives a 16-character data key.
						// An odd length n gives (n+1)/2 characters.
						for(int i=0;i<sessionKey.length();i++) {
							if(i%2 == 0) {
								dataKey += sessionKey.charAt(i);
							}
						}
						userBean.setDataKey(dataKey);
					}
				}
			}
		}
		
		// userInfo is looked up after the token handling, so a reply without it still keeps the
		// session fields set above.
		NodeList userInfoNodeList = resultElement.getElementsByTagName("userInfo");
		
		if (userInfoNodeList == null)
			return 0;
		Element userInfoElement = (Element) userInfoNodeList.item(0);
		if(userInfoElement == null) {
			return 0;
		}
		
		// All userInfo attributes are optional strings, and their fields stay untouched when an
		// attribute is absent.
		Attr idAttr = userInfoElement.getAttributeNode("id");
		if(idAttr != null) {
			userBean.setId(idAttr.getValue());					
		}
		
		Attr nameAttr = userInfoElement.getAttributeNode("name");
		if(nameAttr != null) {
			userBean.setName(nameAttr.getValue());					
		}
		
		Attr mobileAttr = userInfoElement.getAttributeNode("mobile");
		if(mobileAttr != null) {
			userBean.setMobile(mobileAttr.getValue());					
		}
		
		Attr emailAttr = userInfoElement.getAttributeNode("email");
		if(emailAttr != null) {
			userBean.setEmail(emailAttr.getValue());					
		}
		
		Attr stateAttr = userInfoElement.getAttributeNode("state");
		if(stateAttr != null) {
			userBean.setState(stateAttr.getValue());					
		}
		
		return 0;
	}

	/**
	 * Fills userBean from the first item element of a profile reply. The reply must contain a
	 * result element with an items element somewhere below it, but the item lookup starts again
	 * from result. So the first item anywhere under result is used, whether or not it sits inside
	 * that items element. Returns -1 for unparseable bytes and 0 otherwise; the root's error
	 * attributes are not checked.
	 */
	public static int parseUserInfo(byte[] xml, UserBean userBean) {
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// reject DOCTYPE declarations so external entities are never resolved
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		DocumentBuilder builder = null;
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		Document document = null;
		try {
			document = builder.parse(new ByteArrayInputStream(xml));
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if (document == null) // not XML, or cut short
			return -1;
		Element element = document.getDocumentElement();
		
		NodeList resultNodeList = element.getElementsByTagName("result");
		if (resultNodeList == null)
			return 0;
		Element resultElement = (Element) resultNodeList.item(0);
		if (resultElement == null)
			return 0;
		
		// Without an items element the call stops here with 0, even when an item element is
		// present.
		NodeList itemsNodeList = resultElement.getElementsByTagName("items");
		if (itemsNodeList == null)
			return 0;
		Element itemsElement = (Element) itemsNodeList.item(0);
		if (itemsElement == null)
			return 0;
		
		NodeList itemNodeList = resultElement.getElementsByTagName("item");
		if (itemNodeList == null)
			return 0;
		Element itemElement = (Element) itemNodeList.item(0);
		
		if (itemElement == null)
			return 0;

		Attr nameAttr = itemElement.getAttributeNode("name");
		if(nameAttr != null) {
			userBean.setName(nameAttr.getValue());					
		}
		
		Attr real_nameAttr = itemElement.getAttributeNode("real_name");
		if(real_nameAttr != null) {
			userBean.setRealName(real_nameAttr.getValue());					
		}
		
		Attr nickNameAttr = itemElement.getAttributeNode("nickName");
		if(nickNameAttr != null) {
			userBean.setNickName(nickNameAttr.getValue());					
		}
		
		// sex is the only numeric attribute here. A non-integer value throws NumberFormatException
		// after name, real_name and nickName have already been set.
		Attr sexAttr = itemElement.getAttributeNode("sex");
		if(sexAttr != null) {
			userBean.setSex(Integer.valueOf(sexAttr.getValue()));					
		}
		
		Attr phoneAttr = itemElement.getAttributeNode("phone");
		if(phoneAttr != null) {
			userBean.setPhone(phoneAttr.getValue());					
		}
		
		Attr mobileAttr = itemElement.getAttributeNode("mobile");
		if(mobileAttr != null) {
			userBean.setMobile(mobileAttr.getValue());					
		}
		
		Attr emailAttr = itemElement.getAttributeNode("email");
		if(emailAttr != null) {
			userBean.setEmail(emailAttr.getValue());					
		}
		
		Attr addressAttr = itemElement.getAttributeNode("address");
		if(addressAttr != null) {
			userBean.setAddress(addressAttr.getValue());					
		}
		
		Attr postcodeAttr = itemElement.getAttributeNode("postcode");
		if(postcodeAttr != null) {
			userBean.setPostcode(postcodeAttr.getValue());					
		}
		
		// The images attribute is stored through setImageIcon.
		Attr imagesAttr = itemElement.getAttributeNode("images");
		if(imagesAttr != null) {
			userBean.setImageIcon(imagesAttr.getValue());					
		}
		
		// This goes through setSessionId, the same setter parseLoginInfo uses, so on a shared bean
		// the later call's value wins.
		Attr sessionIdAttr = itemElement.getAttributeNode("sessionId");
		if(sessionIdAttr != null) {
			userBean.setSessionId(sessionIdAttr.getValue());					
		}
		
		Attr identity_numberAttr = itemElement.getAttributeNode("identity_number");
		if(identity_numberAttr != null) {
			userBean.setIdentityNumber(identity_numberAttr.getValue());					
		}
		
		return 0;
	}
	
	/**
	 * Fills an AppVersionBean from the first item element under result, using the same result,
	 * items and item checks as parseUserInfo. items must therefore exist, but item is found by
	 * searching from result. Returns -1 for unparseable bytes and 0 otherwise, and absent
	 * attributes leave their fields as they were.
	 */
	public static int parseVersonInfo(byte[] xml, AppVersionBean versonBean) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// reject DOCTYPE declarations so external entities are never resolved
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		DocumentBuilder builder = null;
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		Document document = null;
		try {
			document = builder.parse(new ByteArrayInputStream(xml));
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if (document == null) // not XML, or cut short
			return -1;
		Element element = document.getDocumentElement();
		
		NodeList resultNodeList = element.getElementsByTagName("result");
		if (resultNodeList == null)
			return 0;
		Element resultElement = (Element) resultNodeList.item(0);
		if (resultElement == null)
			return 0;
		
		NodeList itemsNodeList = resultElement.getElementsByTagName("items");
		if (itemsNodeList == null)
			return 0;
		Element itemsElement = (Element) itemsNodeList.item(0);
		if (itemsElement == null)
			return 0;
		
		NodeList itemNodeList = resultElement.getElementsByTagName("item");
		if (itemNodeList == null)
			return 0;
		Element itemElement = (Element) itemNodeList.item(0);
		
		if (itemElement == null)
			return 0;
		
		// verCode and updateFlag are parsed as integers and throw NumberFormatException when not
		// numeric; every other attribute is kept as a string.
		Attr verCodeAttr = itemElement.getAttributeNode("verCode");
		if(verCodeAttr != null) {
			versonBean.setVerCode(Integer.valueOf(verCodeAttr.getValue()));					
		}
		
		Attr curVerAttr = itemElement.getAttributeNode("curVer");
		if(curVerAttr != null) {
			versonBean.setCurVer(curVerAttr.getValue());					
		}
		
		Attr desAttr = itemElement.getAttributeNode("des");
		if(desAttr != null) {
			versonBean.setDes(desAttr.getValue());					
		}
		
		// downURL is read with exactly this capitalisation and passed to setDownUrl.
		Attr downURLAttr = itemElement.getAttributeNode("downURL");
		if(downURLAttr != null) {
			versonBean.setDownUrl(downURLAttr.getValue());					
		}
		
		Attr verNameAttr = itemElement.getAttributeNode("verName");
		if(verNameAttr != null) {
			versonBean.setVerName(verNameAttr.getValue());					
		}

		Attr packageNameAttr = itemElement.getAttributeNode("packageName");
		if(packageNameAttr != null) {
			versonBean.setPackageName(packageNameAttr.getValue());					
		}
		
		Attr  updateFlagAttr = itemElement.getAttributeNode("updateFlag");
		if(updateFlagAttr != null) {
			versonBean.setUpdateFlag(Integer.valueOf(updateFlagAttr.getValue()));					
		}
		
		Attr publishDateAttr = itemElement.getAttributeNode("publishDate");
		if(publishDateAttr != null) {
			versonBean.setPublishDate(publishDateAttr.getValue());					
		}
		
		return 0;
	}

	/**
	 * Returns the randomKey attribute of the first result element. An empty string comes back in
	 * three cases: unparseable bytes, a reply with no result element, and a result without
	 * randomKey, because getAttribute returns an empty string for an absent attribute. Callers
	 * cannot tell these cases apart.
	 */
	public static String parseBindDeviceKey(byte[] xml) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// reject DOCTYPE declarations so external entities are never resolved
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		DocumentBuilder builder = null;
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		Document document = null;
		try {
			document = builder.parse(new ByteArrayInputStream(xml));
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if (document == null) // not XML, or cut short
			return "";
		Element element = document.getDocumentElement();
		
		NodeList resultNodeList = element.getElementsByTagName("result");
		// Checking getLength, rather than testing item(0) for null, guarantees the cast below
		// receives an element.
		if (resultNodeList.getLength() == 0)
			return "";
		
		Element resultElement = (Element) resultNodeList.item(0);
		
		return resultElement.getAttribute("randomKey");
	}
	
	/**
	 * Copies MQTT connection settings from the first item element under the first result element
	 * into bean. It returns nothing: an unparseable reply, or one without result or item, returns
	 * silently and leaves bean untouched. Once an item is found every setter is called, because
	 * getAttribute gives an empty string for an absent attribute. Absent settings therefore
	 * overwrite earlier values with empty strings.
	 */
	public static void parseMQTT(byte[] xml, MQTTBean bean) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// reject DOCTYPE declarations so external entities are never resolved
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		DocumentBuilder builder = null;
        try {
            builder = factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        Document document = null;
        try {
            document = builder.parse(new ByteArrayInputStream(xml));
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        if (document == null) // not XML, or cut short
            return;
        Element element = document.getDocumentElement();
        
        NodeList resultNodeList = element.getElementsByTagName("result");
        if (resultNodeList == null)
            return;
        
        Element resultElement = (Element) resultNodeList.item(0);
        if (resultElement == null)
            return;

        NodeList itemNodeList = resultElement.getElementsByTagName("item");
        if (itemNodeList == null)
            return;
        
        Element itemElement = (Element) itemNodeList.item(0);

        if (itemElement == null)
            return;
        
       bean.setToken(itemElement.getAttribute("token"));
       bean.setServerAddr(itemElement.getAttribute("serverAddr"));
       bean.setUser(itemElement.getAttribute("user"));
       // The pass attribute feeds setPwd, and keepAlive is passed as text with no numeric check
       // here.
       bean.setPwd(itemElement.getAttribute("pass"));
       bean.setKeepAlive(itemElement.getAttribute("keepAlive"));
       bean.setStatusTopic(itemElement.getAttribute("statusTopic"));
	}
	
	/**
	 * Reads replies whose items carry arbitrary attributes. For each item element under the first
	 * result's first items element, it appends to objectList a HashMap from attribute name to
	 * string value. Items without attributes are skipped rather than added as empty maps. Returns
	 * -1 for unparseable bytes and 0 otherwise, and never clears objectList.
	 */
	public static int parseCommonSend(byte[] xml, List<HashMap<String,Object>> objectList) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// reject DOCTYPE declarations so external entities are never resolved
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		DocumentBuilder builder = null;
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		Document document = null;
		try {
			document = builder.parse(new ByteArrayInputStream(xml));
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if (document == null) // not XML, or cut short
			return -1;
		Element element = document.getDocumentElement();
		
		NodeList resultNodeList = element.getElementsByTagName("result");
		if (resultNodeList == null)
			return 0;
		
		Element resultElement = (Element) resultNodeList.item(0);
		if (resultElement == null)
			return 0;
		
		NodeList itemsNodeList = resultElement.getElementsByTagName("items");
		if (itemsNodeList == null)
			return 0;
		
		Element itemsElement = (Element) itemsNodeList.item(0);
		if (itemsElement == null)
			return 0;

		// This search starts at itemsElement, unlike parseUserInfo and parseVersonInfo. Only items
		// inside the first items element are collected, at any depth within it.
		NodeList itemNodeList = itemsElement.getElementsByTagName("item");
		
		for(int i=0;i<itemNodeList.getLength();i++) {
			Element item = (Element) itemNodeList.item(i);
			if(item == null)
				continue;
			if(!item.hasAttributes())
				continue;
				
			// NamedNodeMap order is not defined, and the HashMap does not keep order anyway. XML
			// forbids repeated attribute names, so no put replaces an earlier one.
			NamedNodeMap params = item.getAttributes();
			HashMap<String,Object> dict = new HashMap<String, Object>();
			for (int j = 0; j < params.getLength(); j++) {
			    Node paramItem = params.item(j);
			    // Values are always stored as String, even though the map type allows Object, so
			    // callers must convert numbers themselves.
			    dict.put(paramItem.getNodeName(), paramItem.getNodeValue());
			}
			
			objectList.add(dict);
		}

		
		// Also reached when no item matched, leaving objectList unchanged.
		return 0;
	}
}
