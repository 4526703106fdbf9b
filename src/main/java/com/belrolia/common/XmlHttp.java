/*
 * Fetches XML from a URL or from a raw resource, parses it with XmlParser on the caller's thread
 * and forwards each callback to the listener set in the constructor or by setCallBack. Both
 * startConn variants block until parsing finishes and lock on one static object, so calls from any
 * instance run one at a time. On any failure the stack trace is printed and the listener is called
 * with null.
 */
package com.belrolia.common;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class XmlHttp implements XmlParser.ICallBack
{
    /**
     * Shared by all instances, so concurrent callers wait for each other even when they use
     * different XmlHttp objects.
     */
    private static Object object = new Object();
    private String mUrl;
    private XmlParser.ICallBack mBack;
    private XmlParser mParser;
    
    public void setCallBack(XmlParser.ICallBack l) {
    	mBack = l;
    }
    
    public XmlHttp(XmlParser.ICallBack l){
    	mBack = l;
    }
    
	public void startConn(String url) {
		synchronized(object) {
			mUrl = url;
			
		    try {
		    	Log.d("XMlHttp", "URL:"+mUrl);
		        
		    	SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
	            XMLReader xr = sp.getXMLReader();

			    URL localUrl = new URL(mUrl);
				URLConnection localURLConnection = localUrl.openConnection();

				localURLConnection.connect();	
	 			InputStream is = localURLConnection.getInputStream();
				
	    		InputSource mSource = new InputSource(is);
	    		mSource.setEncoding("UTF-8");
	    		mParser = new XmlParser();
	    		mParser.setiCallBack(this);
	    		xr.setContentHandler(mParser);
	            try {
	                xr.parse(mSource);
	            } finally {
	                is.close();
	            }

			}catch(Exception ec) {
			    ec.printStackTrace();
			    // A null node is how the listener learns that connecting or parsing failed.
			    callback(null);
			}
		}
	}
	
	public void startConn(Context mContext,int xmlId ){
		synchronized(object) {
		    try {
		    	SAXParserFactory spf = SAXParserFactory.newInstance();
		    	SAXParser sp = spf.newSAXParser();
		    	XMLReader xr = sp.getXMLReader();
		    	
	 			InputStream is = mContext.getResources().openRawResource(xmlId);
	 			
	 			InputSource mSource = new InputSource(is);
	    		mSource.setEncoding("UTF-8");
	    		mParser = new XmlParser();
	    		mParser.setiCallBack(this);
	    		xr.setContentHandler(mParser);
	            try {
	                xr.parse(mSource);
	            } finally {
	                is.close();
	            }
			}catch(Exception ec) {
			    ec.printStackTrace();
			    // Failing to open the resource or to parse it reaches the listener the same way,
			    // as a null node.
			    callback(null);
			}
		}
	}

	@Override
	public void callback(XmlNode node) {
		// With no listener set, nodes are dropped.
		if(mBack!=null) {
			mBack.callback(node);
		}
	}
}
