/*
 * Runs a one-off lookup of the fixed keyword against the configured server's icd10.mas endpoint
 * and passes the parsed result to foreachNode. It builds the URL from config.dat and the device
 * IMEI, streams the response straight into a SAX parse, and prints any failure instead of throwing
 * it.
 */
package com.belrolia.common;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.belrolia.arcData;
import com.belrolia.arcTools;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class Test {
	public static void startXmlParser(Context mContext) {
		String keyword = "安";
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			String dat = arcTools._FullPath("config.dat");
		    arcData data = arcTools._getArcData(dat);
		    
		    TelephonyManager mTelephonyMgr = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = mTelephonyMgr.getDeviceId();

		    // Only the keyword is URL-encoded, as UTF-8; server, port and IMEI go in exactly as
		    // returned.
		    String url = "http://"+data.getServer()+":"+data.getPort()+"/mas/icd10.mas?IMEI="+imei+"&icd="+URLEncoder.encode(keyword, "UTF-8");
		    URL localUrl = new URL(url);
			URLConnection localURLConnection = localUrl.openConnection();
			localURLConnection.connect();	
 			InputStream is = localURLConnection.getInputStream();
			
    		InputSource mSource = new InputSource(is);
    		mSource.setEncoding("UTF-8");
    		XmlParser mParser = new XmlParser();
    		mParser.setiCallBack(new XmlParser.ICallBack() {

				@Override
				public void callback(XmlNode list) {
					list.foreachNode();
				}

    		});
			xr.setContentHandler(mParser);
            try {
                xr.parse(mSource);
            } finally {
                is.close();
            }
            
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

}
