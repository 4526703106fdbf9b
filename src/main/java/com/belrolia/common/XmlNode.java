/*
 * Represents one element of a parsed XML tree: a map of string attributes, a list of child nodes
 * and a link to the parent. Typed getters read the map and fall back to fixed values when it is
 * absent. Recursive methods walk the subtree depth-first, parent before children, to log it,
 * collect nodes or maps, count leaves or find nodes at a given "level". The hasChild flag, set
 * only by addChild, decides whether these walks descend.
 */
package com.belrolia.common;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class XmlNode {
	/**
	 * getObject hands this node to the implementer so it can fill its own fields from the node's
	 * values.
	 */
	public interface IObtainObject {
		void initObject(XmlNode node);
	}

	private static final String TAG = "XmlNode";
	private XmlNode father;
	private ArrayList<XmlNode> mChildNodes;
	private HashMap<String, String> map;

	public XmlNode getFather() {
		return father;
	}

	public void setFather(XmlNode father) {
		this.father = father;
	}

	private boolean hasChild;

	public void setMap(HashMap<String, String> map) {
		this.map = map;
	}

	public HashMap<String, String> getMap() {
		return map;
	}

	public void addChild(XmlNode child) {
		mChildNodes.add(child);
		hasChild = true;
	}

	public boolean hasChild() {
		return hasChild;
	}

	/**
	 * An index past the end returns a new empty node with a null map, so getString on it gives
	 * null and getInt gives Integer.MIN_VALUE.
	 */
	public XmlNode getChildNode(int i) {
		if (i < mChildNodes.size()) {
			return mChildNodes.get(i);
		} else {
			return new XmlNode();
		}

	}

	public ArrayList<XmlNode> getChildNodes() {
		return mChildNodes;
	}

	public String getString(String key) {
		if (map == null) {
			return null;
		}
		return map.get(key);
	}
	public int getLevel() {
		return Integer.parseInt(map.get("level"));
	}

	public int getChildren() {
		return mChildNodes != null ? mChildNodes.size() : 0;
	}

	/**
	 * Integer.MIN_VALUE marks a missing map, a missing key or an empty value, for example "level"
	 * mapped to "".
	 */
	public int getInt(String key) {
		if (map == null) {
			return Integer.MIN_VALUE;
		}
		return TextUtils.isEmpty(map.get(key)) ? Integer.MIN_VALUE : Integer
				.parseInt(map.get(key));
	}

	/**
	 * A missing or empty value yields false; otherwise Boolean.parseBoolean applies, so only
	 * "true" in any case gives true.
	 */
	public boolean getBoolean(String key) {
		if (map == null) {
			return false;
		}
		return TextUtils.isEmpty(map.get(key)) ? false : Boolean
				.parseBoolean(map.get(key));
	}

	public IObtainObject getObject(IObtainObject obj) {
		obj.initObject(this);
		return obj;
	}

	private final boolean notForeach;

	public XmlNode() {
		notForeach = false;
		mChildNodes = new ArrayList<XmlNode>();
	}

	/**
	 * Counts leaves: a leaf counts as 1, so a root with one leaf child and one child holding two
	 * leaves gives 1 + 2 = 3.
	 */
	public int size() {
		if (hasChild) {
			int n = 0;
			for (XmlNode node : mChildNodes) {
				n += node.size();
			}
			return n;
		} else {
			return 1;
		}
	}

	public XmlNode(HashMap<String, String> map) {
		notForeach = false;
		this.map = map;
		mChildNodes = new ArrayList<XmlNode>();
	}

	public void foreachMap() {
		for (String key : map.keySet()) {
			Log.d(TAG, "Element" + key + ": " + map.get(key));
		}
	}

	/**
	 * foreachMap reads the map directly, so every node visited here needs a non-null map.
	 */
	public void foreachNode() {
		foreachMap();
		if (hasChild) {
			for (XmlNode node : mChildNodes) {
				node.foreachNode();
			}
		} else {
			return;
		}

	}

	public void foreachNode(ArrayList<XmlNode> nodes) {
		nodes.add(this);
		if (hasChild) {
			for (XmlNode node : mChildNodes) {
				node.foreachNode(nodes);
			}
		} else {
			return;
		}

	}

	/**
	 * Nodes without a map add null entries to the list.
	 */
	public void collectMaps(ArrayList<HashMap<String, String>> maps) {
		maps.add(map);
		if (hasChild) {
			for (XmlNode node : mChildNodes) {
				node.collectMaps(maps);
			}
		} else {
			return;
		}

	}
	
	/**
	 * A matching node is added without searching beneath it. Nodes lacking "level" read as
	 * Integer.MIN_VALUE and are descended through.
	 */
	public void getNodes(int level, ArrayList<XmlNode> node)
	{
		if (getInt("level") == level) {
			node.add(this);
		} else if (hasChild) {
			for (XmlNode xmlNode : mChildNodes) {
				xmlNode.getNodes(level, node);
			}
		}
	}
}
