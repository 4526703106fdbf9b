package com.belrolia.common;

import java.util.ArrayDeque;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds an XmlNode tree, one node per element: "base" (the name in lower case), "level" (its
 * depth, the root 0), the attributes under lower-case names and "value" (its text).
 */
public class XmlParser extends DefaultHandler {
	public interface ICallBack {
		void callback(XmlNode node);
	}

	private ICallBack iCallBack;
	private XmlNode root;
	private XmlNode current;
	private final ArrayDeque<StringBuilder> texts = new ArrayDeque<StringBuilder>();

	public void setiCallBack(ICallBack callBack) {
		iCallBack = callBack;
	}

	@Override
	public void startDocument() {
		root = null;
		current = null;
		texts.clear();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		HashMap<String, String> map = new HashMap<String, String>();
		String name = (localName == null || localName.length() == 0) ? qName : localName;
		map.put("base", name.toLowerCase());
		map.put("level", String.valueOf(texts.size()));
		for (int i = 0; i < attributes.getLength(); i++) {
			String key = attributes.getLocalName(i);
			if (key == null || key.length() == 0) key = attributes.getQName(i);
			map.put(key.toLowerCase(), attributes.getValue(i));
		}
		XmlNode node = new XmlNode(map);
		if (current == null) {
			root = node;
		} else {
			current.addChild(node);
			node.setFather(current);
		}
		current = node;
		texts.push(new StringBuilder());
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (!texts.isEmpty()) texts.peek().append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		current.getMap().put("value", texts.pop().toString().trim());
		current = current.getFather();
	}

	@Override
	public void endDocument() {
		if (iCallBack != null && root != null) iCallBack.callback(root);
	}
}
