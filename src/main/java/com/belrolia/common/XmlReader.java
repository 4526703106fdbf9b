/*
 * Loads XML from a raw resource or a URL through XmlHttp, which hands the parsed root back to
 * callback. The caller chooses the source first, either by setting the url or by calling
 * setLocation(true) with setLocationXml. It then registers a finish listener and runs the reader.
 * getNode resolves a slash-separated path against the "base" attribute of each node.
 */
package com.belrolia.common;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.belrolia.arcData;
import com.belrolia.arcTools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class XmlReader implements Runnable, XmlParser.ICallBack {

	private ArrayList<XmlNode> nodes;
	private String url;
	private boolean mLocation;
	private Context mContext;
	private int rawId;
	private IOnParserFinish iFinish;
	private XmlHttp mHttp;

	/**
	 * These values are used only when setLocation(true) has been called.
	 */
	public void setLocationXml(int rawId, Context context) {
		this.rawId = rawId;
		mContext = context;
	}

	public void setLocation(boolean flag) {
		mLocation = flag;
	}

	public void setOnParserFinish(IOnParserFinish onParserFinish) {
		iFinish = onParserFinish;
	}

	public XmlReader(String url) {
		this.url = url;
		mHttp = new XmlHttp(this);
	}

	public XmlReader() {
		mHttp = new XmlHttp(this);
	}

	public void startDemo(Context context, String text) {
		startDemo(context, text, "icd10.mas");
	}

	/**
	 * Builds the request URL from the server and port in config.dat, the device id and the
	 * URL-encoded text. For example, "a b" is appended as "a+b". If encoding fails, url keeps its
	 * previous value.
	 */
	public void startDemo(Context context, String text, String mas) {
		String pathname = arcTools._FullPath("config.dat");
		arcData adata = arcTools._getArcData(pathname);
		TelephonyManager mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = mTelephonyMgr.getDeviceId();
		try {
			url = "http://" + adata.getServer() + ":" + adata.getPort() + "/mas/"
					+ mas + "?IMEI=" + imei + "&"
					+ URLEncoder.encode(text, "UTF-8");
			System.out.println("---------------" + url);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * For "Root/item[1]/name", the root's base must equal "root". The walk then takes the second
	 * "item" child and the first "name" under it.
	 */
	public XmlNode getNode(String xPath, XmlNode node) {
		if (TextUtils.isEmpty(xPath)) {
			return null;
		} else {
			String[] xPaths = xPath.split("/");
			Log.d("xPath", "xPath" + xPaths.length);
			Log.d("xPath", "Root" + node.getString("base"));
			if (!node.getString("base").equals(xPaths[0].toLowerCase())) {
				return null;
			} else {
				XmlNode n = node;
				// The null check runs before each step, so a missing segment ends the walk with
				// null.
				for(int index = 1; index < xPaths.length; index ++){
					if(n == null){
						return null;
					}
					n = findNode(xPaths[index], n);
				}
				return n;
			}
		}
	}

	/**
	 * The bracket index counts from zero. Each matching child decrements it, and the child that
	 * takes it below zero is returned. Without brackets the first match is returned, and a node
	 * without children gives null.
	 */
	private XmlNode findNode(String string, XmlNode node) {
		if (node.hasChild()) {
			int index = 0;
			if (string.endsWith("]")) {
				index = Integer.parseInt(string.substring(
						string.lastIndexOf("[") + 1, string.lastIndexOf("]")));
				string = string.substring(0, string.indexOf("["));
			}
			for (XmlNode iNode : node.getChildNodes()) {
				if (string.toLowerCase().equals(iNode.getString("base"))) {
					index--;
					Log.d("xPath", "index: " + index);
					if (index < 0) {
						return iNode;
					}
				}
			}
			return null;
		} else {
			return null;
		}
	}

	public ArrayList<XmlNode> getNodes() {
		return nodes;
	}

	public interface IOnParserFinish {
		void onParserFinish(XmlReader parser);
	}

	@Override
	public void run() {
		if (mLocation) {
			mHttp.startConn(mContext, rawId);
		} else {
			mHttp.startConn(url);

		}
	}

	/**
	 * nodes keeps the root's children, not the root. The listener runs after the whole tree has
	 * been logged, and also when the read failed, with nodes null.
	 */
	@Override
	public void callback(XmlNode node) {
		nodes = node == null ? null : node.getChildNodes();
		if (node != null) node.foreachNode();
		if (iFinish != null) {
			iFinish.onParserFinish(this);
		}
	}
}
