/*
 * Converts one device record between a BaseDeviceBean and a flat XML document whose root
 * DeviceObject holds one child element per field. parse runs a namespace-aware SAX parser whose
 * inner handler creates a fresh bean and text buffer at startDocument, clears the buffer at each
 * start tag, appends every character chunk, and at each end tag copies the buffer into the field
 * matching the element's local name. serialize drives a TransformerHandler by hand, emitting the
 * same element names in a fixed order into a StringWriter. The two directions share only these
 * element names, so a renamed or added field has to change in both.
 */
package com.ixralin.xml.parser;

import com.ixralin.bean.BaseDeviceBean;

import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SaxBaseDeviceObjectParser implements BaseDeviceObjectParser {

	@Override
	public BaseDeviceBean parse(InputStream is) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// MyHandler matches localName, which only a namespace-aware parser fills in
		factory.setNamespaceAware(true);
		// 禁止解析外部实体（不支持时忽略）
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// 解析器不支持该特性
		}
		SAXParser parser = factory.newSAXParser();

		MyHandler handler = new MyHandler();
		// Any SAXException, or the NumberFormatException from a bad int field, propagates out of
		// parse to the caller.
		parser.parse(is, handler);
		// Returns the bean built during this parse; elements missing from the input leave their
		// field as a new BaseDeviceBean has it.
		return handler.getBaseDeviceObject();
	}

	@Override
	public String serialize(BaseDeviceBean baseDeviceObject) throws Exception {
		SAXTransformerFactory factory = (SAXTransformerFactory) TransformerFactory
				.newInstance();
		// The handler accepts SAX events and the identity transformer behind it serializes them to
		// the result, so the calls below act as an XML writer.
		TransformerHandler handler = factory.newTransformerHandler();
		Transformer transformer = handler.getTransformer();
		// The result is a character Writer, so this only names UTF-8 in the emitted declaration.
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");

		StringWriter writer = new StringWriter();
		Result result = new StreamResult(writer);
		// The result has to be set before startDocument, the first event the handler receives.
		handler.setResult(result);

		handler.startDocument();
		handler.startElement("", "", "DeviceObject", null);

		// Each field follows the same pattern of open tag, the value's characters, close tag; ints
		// become decimal text, e.g. idx 12 is written as <idx>12</idx>.
		handler.startElement("", "", "idx", null);
		handler.characters(String.valueOf(baseDeviceObject.idx).toCharArray(),
				0, String.valueOf(baseDeviceObject.idx).toCharArray().length);
		handler.endElement("", "", "idx");

		handler.startElement("", "", "chn", null);
		handler.characters(String.valueOf(baseDeviceObject.chn).toCharArray(),
				0, String.valueOf(baseDeviceObject.chn).toCharArray().length);
		handler.endElement("", "", "chn");

		handler.startElement("", "", "devType", null);
		handler.characters(String.valueOf(baseDeviceObject.devType)
				.toCharArray(), 0, String.valueOf(baseDeviceObject.devType)
				.toCharArray().length);
		handler.endElement("", "", "devType");

		handler.startElement("", "", "devSubType", null);
		handler.characters(String.valueOf(baseDeviceObject.devSubType)
				.toCharArray(), 0, String.valueOf(baseDeviceObject.devSubType)
				.toCharArray().length);
		handler.endElement("", "", "devSubType");

		handler.startElement("", "", "onLine", null);
		handler.characters(String.valueOf(baseDeviceObject.onLine)
				.toCharArray(), 0, String.valueOf(baseDeviceObject.onLine)
				.toCharArray().length);
		handler.endElement("", "", "onLine");

		handler.startElement("", "", "devBelong", null);
		handler.characters(String.valueOf(baseDeviceObject.devBelong)
				.toCharArray(), 0, String.valueOf(baseDeviceObject.devBelong)
				.toCharArray().length);
		handler.endElement("", "", "devBelong");

		handler.startElement("", "", "devName", null);
		// devName, devSerial and the four fields from devBrand onward are dereferenced without a
		// check, so a null in any of them throws NullPointerException.
		handler.characters(baseDeviceObject.devName.toCharArray(), 0,
				baseDeviceObject.devName.toCharArray().length);
		handler.endElement("", "", "devName");

		handler.startElement("", "", "devSerial", null);
		handler.characters(baseDeviceObject.devSerial.toCharArray(), 0,
				baseDeviceObject.devSerial.toCharArray().length);
		handler.endElement("", "", "devSerial");

		handler.startElement("", "", "devVersion", null);
		// A null version yields an empty element, which parse reads back as an empty string rather
		// than null.
		if (baseDeviceObject.devVersion != null) {
			handler.characters(baseDeviceObject.devVersion.toCharArray(), 0,
					baseDeviceObject.devVersion.toCharArray().length);
		}
		handler.endElement("", "", "devVersion");

		handler.startElement("", "", "proVersion", null);
		if (baseDeviceObject.proVersion != null) {
			handler.characters(baseDeviceObject.proVersion.toCharArray(), 0,
					baseDeviceObject.proVersion.toCharArray().length);
		}
		handler.endElement("", "", "proVersion");

		handler.startElement("", "", "sftVersion", null);
		if (baseDeviceObject.sftVersion != null) {
			handler.characters(baseDeviceObject.sftVersion.toCharArray(), 0,
					baseDeviceObject.sftVersion.toCharArray().length);
		}
		handler.endElement("", "", "sftVersion");

		handler.startElement("", "", "hdwVersion", null);
		if (baseDeviceObject.hdwVersion != null) {
			handler.characters(baseDeviceObject.hdwVersion.toCharArray(), 0,
					baseDeviceObject.hdwVersion.toCharArray().length);
		}
		handler.endElement("", "", "hdwVersion");
		
		handler.startElement("", "", "devBrand", null);
		handler.characters(baseDeviceObject.devBrand.toCharArray(), 0,
				baseDeviceObject.devBrand.toCharArray().length);
		handler.endElement("", "", "devBrand");
		
		handler.startElement("", "", "devModel", null);
		handler.characters(baseDeviceObject.devModel.toCharArray(), 0,
				baseDeviceObject.devModel.toCharArray().length);
		handler.endElement("", "", "devModel");
		
		handler.startElement("", "", "devApcVer", null);
		handler.characters(baseDeviceObject.devApcVer.toCharArray(), 0,
				baseDeviceObject.devApcVer.toCharArray().length);
		handler.endElement("", "", "devApcVer");
		
		handler.startElement("", "", "devParent", null);
		handler.characters(baseDeviceObject.devParent.toCharArray(), 0,
				baseDeviceObject.devParent.toCharArray().length);
		handler.endElement("", "", "devParent");

		handler.endElement("", "", "DeviceObject");
		// endDocument completes the output, so the writer is read only after it.
		handler.endDocument();

		return writer.toString();
	}

	/**
	 * Holds per-parse state, so one instance serves a single parse call; parse creates a new one
	 * each time.
	 */
	private class MyHandler extends DefaultHandler {
		private StringBuilder builder;
		private BaseDeviceBean object;

		public BaseDeviceBean getBaseDeviceObject() {
			return object;
		}

		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
			// Created here so the bean and buffer exist before the first element event arrives.
			object = new BaseDeviceBean();
			builder = new StringBuilder();
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			// Clearing at each start tag drops the whitespace between elements, so at a leaf's end
			// tag the buffer holds only that leaf's text.
			builder.setLength(0); // 重置StringBuilder
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);
			// Int fields pass the raw text to Integer.parseInt, so an empty element or a value
			// with surrounding whitespace throws NumberFormatException; string fields keep the
			// text exactly, a repeated element overwrites the earlier value, and unmatched names
			// such as DeviceObject fall through.
			if (localName.equals("idx")) {
				object.idx = Integer.parseInt(builder.toString());
			} else if (localName.equals("chn")) {
				object.chn = Integer.parseInt(builder.toString());
			} else if (localName.equals("devType")) {
				object.devType = Integer.parseInt(builder.toString());
			} else if (localName.equals("devSubType")) {
				object.devSubType = Integer.parseInt(builder.toString());
			} else if (localName.equals("onLine")) {
				object.onLine = Integer.parseInt(builder.toString());
			} else if (localName.equals("devBelong")) {
				object.devBelong = Integer.parseInt(builder.toString());
			} else if (localName.equals("devName")) {
				object.devName = builder.toString();
			} else if (localName.equals("devSerial")) {
				object.devSerial = builder.toString();
			} else if (localName.equals("devVersion")) {
				object.devVersion = builder.toString();
			} else if (localName.equals("proVersion")) {
				object.proVersion = builder.toString();
			} else if (localName.equals("sftVersion")) {
				object.sftVersion = builder.toString();
			} else if (localName.equals("hdwVersion")) {
				object.hdwVersion = builder.toString();
			} else if (localName.equals("devBrand")) {
				object.devBrand = builder.toString();
			} else if (localName.equals("devModel")) {
				object.devModel = builder.toString();
			} else if (localName.equals("devApcVer")) {
				object.devApcVer = builder.toString();
			} else if (localName.equals("devParent")) {
				object.devParent = builder.toString();
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			// SAX may deliver one element's text in several chunks, so chunks are appended rather
			// than assigned.
			builder.append(ch, start, length);
		}
	}

}
