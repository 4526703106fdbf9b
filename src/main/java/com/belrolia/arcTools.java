/*
 * Static helpers that take file names as GB2312-encoded bytes: they resolve a working directory,
 * list, size, delete and load files, read INI-style resource values, and turn a name plus a
 * parameter into an Android intent. _WorkPath picks the root that _FullPath, _Resource and
 * _FileLoad append to, so every lookup depends on where resource.ini is found first. _Shell never
 * starts anything itself: it stores the built intent in belrolia.gIntent and then posts message
 * 1007 to belrolia.gHandler. _Resource chooses a resource file by screen shape and passes the key
 * lookup to _Ini.
 */
package com.belrolia;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class arcTools {

	static {
		// 加载so
		System.loadLibrary("belrolia");
	}
	
	// 优先使用存在 resource.ini 的目录，否则使用应用数据目录
	public static String _WorkPath() {			
	
		String root;
		
		// Locations are tried in order: the fixed sdcard path, the app data directory, then the
		// mounted external storage root. Every result ends in a slash so callers can append a
		// relative name, and the app data directory is the fallback when no location holds
		// resource.ini.
		if (_FileExist("/sdcard/belrolia/resource.ini"))
			root = "/sdcard/belrolia/";
		else if (_FileExist("/data/data/com.belrolia/resource.ini"))
			root = "/data/data/com.belrolia/";
		else {
			String sdPath = getSDPath();
			
			if (sdPath == null)
				root = "/data/data/com.belrolia/";
			else if (_FileExist(sdPath + "/belrolia/resource.ini"))
				root = sdPath + "/belrolia/";
			else
				root = "/data/data/com.belrolia/";
		}
		
		return root;		
	}
	
	/**
	 * The root comes from a fresh _WorkPath call each time; a null name returns just the root,
	 * e.g. "/data/data/com.belrolia/".
	 */
	public static String _FullPath (String _name) {		
		String root = _WorkPath();	
	
		if (_name != null)
			root = root + _name;	
		
		return root;		
	}
	
	public static String getSDPath(){ 
		File sdDir = null; 
		// Returns null unless external storage is mounted, and _WorkPath treats null as having no
		// card.
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		
		if(sdCardExist) 
			sdDir = Environment.getExternalStorageDirectory();
		
		if (sdDir == null) return null;
		
		return sdDir.toString(); 

	}
	
	public static boolean _FileExist(String _name) {		
		
		File _file = new File(_name);
		
		return _file.exists();
				
	}
	
	/**
	 * A missing file reports 0, the same as an empty file.
	 */
	public static long _FileSize(byte[] _name) {		
		
		String gName = changeCharset(_name,"GB2312");
		
		File _file = new File(gName);
		
		if (_file.exists())
			return _file.length();
		else
			return 0;
		
	}
	
	/**
	 * Deletes a single file named by GB2312 bytes; a missing file is ignored and the result of
	 * delete is not checked.
	 */
	public static void _FileDump(byte[] _name) {		
		String gName = changeCharset(_name,"GB2312");
		System.out.println("file dump:"+gName);
		
		File _file = new File(gName);
		
		if (_file.exists()) _file.delete();		
	}
	
	/**
	 * Lists only regular files directly inside the directory as name|size entries joined by '/',
	 * e.g. "a.txt|12/b.png|340", encoded back to GB2312. Returns null when the directory does not
	 * exist or encoding fails, and an empty array when it holds no files.
	 */
	public static byte[] _FileList(byte[] _dir) {		
		byte[] _result = null;
		String _ret="";
		String gDir = changeCharset(_dir,"GB2312");		
		
		File f = new File(gDir);
		
		if (f.exists()) {					
			
			File [] files = f.listFiles();
			
			if (files != null) for (File file : files) {
				
				if (file.isFile()) {
					if (_ret.length()>0) _ret = _ret+"/";
					_ret = _ret +  file.getName();
					_ret = _ret + "|";
					_ret = _ret + file.length();
				}
			}
			
			try {
				_result = _ret.getBytes("GB2312");
			}catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		
		return _result;				
	}
	
	// 删除目录下的所有文件
	public static void _FileDump(String _dir) {
		
		File f = new File(_dir);
		
		if (f.exists()) {
			
			File [] files = f.listFiles();
			
			if (files != null) for (File file : files) {
				// Subdirectories and their contents stay in place; only plain files at the top
				// level are removed.
				if (file.isFile()) file.delete();
			}
		}
	}
	
	
	/**
	 * Routes on the decoded name, and the first match wins: the keywords tel, sms and mail (bare
	 * or under the work path), http, explorer, a .apk path, and finally the file extension. Every
	 * branch hands off the same way: the intent goes into belrolia.gIntent before message 1007 is
	 * posted, so the field already holds it when the message is delivered. Any exception is
	 * printed and swallowed.
	 */
	public static void _Shell(byte[] _name,byte[] _para) {
		
		try {					

			String gName = changeCharset(_name,"GB2312");
			String gPara = changeCharset(_para,"GB2312");
			
			//---------------------------
			System.out.println("shell "+gName+"  "+gPara);					

			//---------------------------------------------
			String _tel = _FullPath("tel");	
			
			if (gName.equals(_tel)||gName.equals("tel")) {
				
				String gTel = "tel:"+gPara;	
				
				Intent gIntent = new Intent(Intent.ACTION_DIAL,
		                  Uri.parse(gTel));
				
				belrolia.gIntent = gIntent;
				
				Message _msg = new Message();
				_msg.what = 1007;
				belrolia.gHandler.sendMessage(_msg);
				
				return;
			}

			
			//---------------------------------------------
			String _sms = _FullPath("sms");
			
			if (gName.equals(_sms)||gName.equals("sms")) {
				
				String gSms = "smsto:"+gPara;	
				
				Intent gIntent = new Intent(Intent.ACTION_SENDTO,Uri.parse(gSms));
				
				belrolia.gIntent = gIntent;
				
				Message _msg = new Message();
				_msg.what = 1007;
				belrolia.gHandler.sendMessage(_msg);
				
				return;
			}
			
			//---------------------------------------------
			String _mail = _FullPath("mail");
			
			if (gName.equals(_mail)||gName.equals("mail")) {
				
				String gMail = "mailto:"+gPara;
				
				Intent gIntent;
				
				// With no address, an explicit component intent is built instead of a mailto URI.
				if(TextUtils.isEmpty(gPara)){				
					gIntent = new Intent();		
					gIntent.setComponent(new ComponentName("com.android.email", "com.android.email.activity.Welcome"));				
				} else {				
			        gIntent = new Intent(Intent.ACTION_SENDTO,
			                Uri.parse(gMail));  
			    } 
				
				belrolia.gIntent = gIntent;
				
				Message _msg = new Message();
				_msg.what = 1007;
				belrolia.gHandler.sendMessage(_msg);
				
				return;
			}
			
			//---------------------------------------------
			String gPrefix = "";			
			
			if (gName.length()>7) gPrefix = gName.substring(0, 7); 
			if ((gName.toLowerCase().equals("http"))||
					(gPrefix.toLowerCase().equals("http://"))){
				Intent gIntent = new Intent("com.belrolia.arcDownload");
				gIntent.putExtra("method","get");
				// A full URL as the name downloads to the path given in the parameter; the bare
				// keyword takes the URL from the parameter and the target path from the
				// Application/Temp resource value.
				if (gPrefix.toLowerCase().equals("http://"))  {
					gIntent.putExtra("path", gPara);
					gIntent.putExtra("url", gName);
				}
				else {
					gIntent.putExtra("path", _Resource("Application","Temp"));
					gIntent.putExtra("url", gPara);
				}			
				belrolia.gIntent = gIntent;
				
				Message _msg = new Message();
				_msg.what = 1007;
				belrolia.gHandler.sendMessage(_msg);
				
				return;
			}	
			
			//---------------------------------------------
			if (gName.equals("explorer")) {
				
				Intent gIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(gPara));
				
				belrolia.gIntent = gIntent;
				
				Message _msg = new Message();
				_msg.what = 1007;
				belrolia.gHandler.sendMessage(_msg);
				
				return;
			}		
			
			//---------------------------------------------
			String gExt = "";			

			//---------------------------------------------
			if (gName.toLowerCase().endsWith(".apk")) {
				Intent gIntent = new Intent(Intent.ACTION_VIEW);   
				gIntent.setDataAndType(Uri.parse("file://" + gName),"application/vnd.android.package-archive"); 				
				belrolia.gIntent = gIntent;
				
				Message _msg = new Message();
				_msg.what = 1007;
				belrolia.gHandler.sendMessage(_msg);
				return;
			}
			
			//---------------------------------------------
			if (gName == null || gName.equals("")) return;
			
			int _pos = gName.lastIndexOf(".");
			gExt = gName.substring(_pos+1, gName.length());
			
			byte[] _pname;
			
			// 先解压 .lzma 文件，再按原扩展名打开
			if (gExt.equals("lzma")) {
			    // The native call receives the UTF-8 bytes of the full .lzma path. The suffix is
			    // then cut and the extension read again, e.g. report.pdf.lzma becomes report.pdf
			    // and opens as pdf.
			    _pname = gName.getBytes("UTF-8"); 
			    
		        lzmaDecompress(_pname);
		        
		        gName = gName.substring(0, _pos);
		        
		        _pos = gName.lastIndexOf(".");
				gExt = gName.substring(_pos+1, gName.length());
			}			
			
			//----------------------------------------------
			if (gExt.equals("doc")||gExt.equals("docx")) {
				
				Intent wordIntent = new Intent();   
				File gDoc = new File(gName);
				Uri _uri = Uri.fromFile(gDoc);
				
				wordIntent.setDataAndType(_uri,"application/msword");  
				wordIntent.setAction(Intent.ACTION_VIEW);				
				
				belrolia.gIntent = wordIntent;
				
				Message _msg = new Message();
				_msg.what = 1007;
				belrolia.gHandler.sendMessage(_msg);
				
				return;
			}
			
			//----------------------------------------------
			if (gExt.equals("pdf")) {
				
				Intent _inter = new Intent();
				
				File gDoc = new File(gName);
				
				Uri _uri = Uri.fromFile(gDoc);
				
				_inter.setDataAndType(_uri,"application/pdf");				
				_inter.setAction(Intent.ACTION_VIEW);				
				belrolia.gIntent = _inter;
				
				Message _msg = new Message();
				_msg.what = 1007;
				belrolia.gHandler.sendMessage(_msg);
				
				return;
			}
			
			//----------------------------------------------
			if (gExt.equals("xls")||gExt.equals("xlsx")) {
				
				Intent _inter = new Intent();
				
				File gDoc = new File(gName);
				
				Uri _uri = Uri.fromFile(gDoc);
				
				_inter.setDataAndType(_uri,gExt.equals("xls") ? "application/vnd.ms-excel"
						: "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");				
				_inter.setAction(Intent.ACTION_VIEW);				
				belrolia.gIntent = _inter;
				
				Message _msg = new Message();
				_msg.what = 1007;
				belrolia.gHandler.sendMessage(_msg);
				
				return;
			}
			
			//----------------------------------------------
			if (gExt.equals("jpg")||gExt.equals("jpeg")) {
				
				Intent _inter = new Intent();
				
				File gDoc = new File(gName);
				
				Uri _uri = Uri.fromFile(gDoc);
				
				_inter.setDataAndType(_uri,"image/jpeg");				
				_inter.setAction(Intent.ACTION_VIEW);				
				belrolia.gIntent = _inter;
				
				Message _msg = new Message();
				_msg.what = 1007;
				belrolia.gHandler.sendMessage(_msg);
				
				return;
			}
			
			//----------------------------------------------
			if (gExt.equals("tif")||gExt.equals("tiff")) {
				
				Intent _inter = new Intent();
				
				File gDoc = new File(gName);
				
				Uri _uri = Uri.fromFile(gDoc);
				
				_inter.setDataAndType(_uri,"image/tiff");				
				_inter.setAction(Intent.ACTION_VIEW);				
				belrolia.gIntent = _inter;
				
				Message _msg = new Message();
				_msg.what = 1007;
				belrolia.gHandler.sendMessage(_msg);
				
				return;
			}
			
			//----------------------------------------------
			if (gExt.equals("png")||gExt.equals("bmp")) {
				
				Intent _inter = new Intent();
				
				File gDoc = new File(gName);
				
				Uri _uri = Uri.fromFile(gDoc);
				
				// The extension becomes the MIME subtype directly, giving image/png or image/bmp.
				_inter.setDataAndType(_uri,"image/"+gExt);				
				_inter.setAction(Intent.ACTION_VIEW);				
				belrolia.gIntent = _inter;
				
				Message _msg = new Message();
				_msg.what = 1007;
				belrolia.gHandler.sendMessage(_msg);
				
				return;
			}
			//----------------------------------------------
			if (gExt.equals("htm")||gExt.equals("html")) {
				Intent _inter = new Intent();
				File _doc = new File(gName);
				Uri _uri = Uri.fromFile(_doc);				
				_inter.setDataAndType(_uri,"text/html");				
				_inter.setAction(Intent.ACTION_VIEW);				
				belrolia.gIntent = _inter;				
				Message _msg = new Message();
				_msg.what = 1007;
				belrolia.gHandler.sendMessage(_msg);				
				return;
			}
			
			//----------------------------------------------
			if (gExt.equals("txt")) {
				Intent _inter = new Intent();
				File _doc = new File(gName);
				Uri _uri = Uri.fromFile(_doc);				
				_inter.setDataAndType(_uri,"text/plain");				
				_inter.setAction(Intent.ACTION_VIEW);				
				belrolia.gIntent = _inter;				
				Message _msg = new Message();
				_msg.what = 1007;
				belrolia.gHandler.sendMessage(_msg);				
				return;
			}
			
			//----------------------------------------------
			{
				Intent _inter = new Intent();
				
				File gDoc = new File(gName);
				
				Uri _uri = Uri.fromFile(gDoc);
				
				_inter.setDataAndType(_uri,"application/*");				
				_inter.setAction(Intent.ACTION_VIEW);				
				belrolia.gIntent = _inter;
				
				Message _msg = new Message();
				_msg.what = 1007;
				belrolia.gHandler.sendMessage(_msg);
				
				return;
			}
			
		}catch(Exception e) {
			e.printStackTrace();
		}
		
	}		
	
	
	public static native void lzmaDecompress(byte[] _pfname);

	
	/**
	 * Picks a density-specific resource library by the screen's height-to-width ratio. It falls
	 * back to lib/libresource.so and finally to resource.ini in the work path, and all three are
	 * read by _Ini as INI text.
	 */
	public static String _Resource (String _section, String _key) {	
		
		// Skipped until gScreenw is positive, which also keeps the division below from running on
		// a zero width.
		if ((belrolia.gScreenw>0)) {		
		
			int _status_h = belrolia.gStatusbarh;
			if (belrolia.gStatusbarh==0) _status_h = belrolia.getBarHeight(belrolia.gScreenh);
			// When belrolia.m_main is set, no status bar height is subtracted.
			if (belrolia.m_main != null) _status_h = 0; 
			
			// The ratio is in tenths, rounded. Example: 1280x720 with no status bar gives
			// 128000/720 = 177, then (177+5)/10 = 18, so "-hdpi". A 480x320 screen gives 150, then
			// 15, so no suffix. Values of 20 and above select "-xhdpi".
			int _ratio = (belrolia.gScreenh - _status_h)*100 / belrolia.gScreenw;
			
			_ratio = (_ratio +5) /10;
			
			String _suffix = "";
			
			if(_ratio <= 15)
				_suffix = "";
			else if ((_ratio >15)&&(_ratio <20 ))
				_suffix = "-hdpi";
			else
				_suffix = "-xhdpi";
			
			String gPath = _WorkPath();
			gPath = gPath + "lib/libresource" + _suffix;
			gPath = gPath + ".so";
			
			System.out.println(gPath);
			
			if (_FileExist(gPath))			
			{
				Log.d("MAStudio", " find resource ");
				return _Ini(gPath,_section,_key);
			}
			
		}
		
		String gPath = _WorkPath();
		gPath = gPath +"lib/libresource.so";
		
		System.out.print(gPath);
		
    	// If the suffixed file is missing, the plain library is tried, then resource.ini; _Ini
    	// returns null when the chosen file cannot be opened.
    	if (!_FileExist(gPath))
    		gPath = _WorkPath() + "resource.ini";
		else
			return _Ini(gPath,_section,_key);
    		
		
		return _Ini(gPath,_section,_key);
		
	}
	
	/**
	 * Reads as many bytes as available() reports in one read call and decodes them as GB2312;
	 * returns null if opening or reading throws.
	 */
	public static String _readFile(String _fileName) {
		
		String res = null;
		
		try {
			
			FileInputStream fin = new FileInputStream(_fileName);
			
			int length = fin.available();
			
			byte[] buffer = new byte[length];
			fin.read(buffer);
			
			res = changeCharset(buffer,"GB2312");
			
			fin.close();
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return res;
	}
	
	/**
	 * Deserializes one arcData with Java serialization. Any failure, including a missing file or a
	 * cast mismatch, is printed and gives null. Both streams are closed, the object stream first.
	 */
	public static arcData _getArcData(String _name) {		
		
		FileInputStream is = null;
		
		ObjectInputStream ois = null;
		
		arcData userdate = null;
		
		try {
			
			is = new FileInputStream(_name);
			
			ois = new ObjectInputStream(is);
			
			userdate = (arcData) ois.readObject();
			
		}catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(ois!= null) 
				try {
					ois.close();
				} catch(IOException e) {
					e.printStackTrace();
				}
			
				if(is!= null) 
					try {
						is.close();
					} catch(IOException e) {
						e.printStackTrace();
					}
		}
		
		return userdate;
				
	}
	
	/**
	 * FileOutputStream truncates the file on open, so if writeObject throws, the exception is only
	 * printed and the old contents are already gone.
	 */
	public static void _saveArcData(String _name,arcData _data) {
		FileOutputStream os = null;
		ObjectOutputStream oos = null;
		
		try {
			
			os = new FileOutputStream(_name);
			
			oos = new ObjectOutputStream(os);
			
			oos.writeObject(_data);
			
			oos.flush();
			
		}catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(oos!= null) 
				try {
					oos.close();
				} catch(IOException e) {
					e.printStackTrace();
				}
			
				if(os!= null) 
					try {
						os.close();
					} catch(IOException e) {
						e.printStackTrace();
					}
		}			
	}
	
	/**
	 * The section header must equal a whole line, ignoring case, e.g. "[Application]" with no
	 * surrounding spaces. Up to 40 following lines, blank ones included, are then scanned for
	 * name=value. The name part is lowercased but not trimmed, so "temp = x" never matches temp,
	 * and the value keeps its original case and spacing.
	 */
	public static String _Ini(String szFileName, String szKey, String szName) {
		FileInputStream is = null;
		int i = 0, pos = 40; // 节内最多读取的行数
		String szResult = null;
		String[] StringName = {"",""};
		try {
			is = new FileInputStream(szFileName);
			String key = "["+szKey+"]";
			key = key.toLowerCase();
			szName = szName.toLowerCase();
			BufferedReader br = new BufferedReader(new InputStreamReader(is,"GB2312")); // 读取文件

			// 逐行查找指定的节
			String str = br.readLine();
			if(str != null) str = str.toLowerCase();
			while (!key.equals(str)) {		
				str = br.readLine();
				if (str == null) break;
				str = str.toLowerCase();
			}
			
			// 找到指定的节后，在其中查找键，遇到下一节或超出行数即停止
			if (key.equals(str)) {
				str = "";
				// Stops at the first line starting with '[' (the next section), at end of file, at
				// the 40-line limit, or once the left-hand side equals the lowercased key.
				while (!"[".equals(str) 
						&& !szName.equals(StringName[0])) {
					if (i == pos) {
						break;
					}
					String strTemp = br.readLine();
					if (strTemp == null) break;
					if (strTemp != null&&strTemp.trim().length()>0) {
						str = strTemp.substring(0, 1);
						// Splitting on '=' keeps only the text up to the next '=', so "a=b=c"
						// yields "b". A line without '=' gives a one-element array, which later
						// becomes null.
						StringName = strTemp.split("=");
						StringName[0] = StringName[0].toLowerCase();
					}
					i++;		
				}
				if (i == pos) {
					StringName[1] = "";
				} 			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(is!= null) 
				try {
					is.close();
				} catch(IOException e) {
					e.printStackTrace();
				}
		}
		
		// A missing file or section leaves a last parsed name that differs from szName, which
		// yields null here.
		if (!StringName[0].equals(szName)) StringName = null;
		if (StringName == null) {
			szResult = null;
		} else {		
			if (StringName.length > 1) {
				szResult = StringName[1];
			} else {
				szResult = null;	
			}
		}
		return szResult;
	}
	
	/**
	 * Returns null when the charset is unsupported or the array is null, since both throw inside
	 * the try.
	 */
	public static String changeCharset(byte[] str, String newCharset){ 
		
		String newstr = null;
		
		try {
            newstr= new String(str, newCharset);
        }catch(Exception e) {
            e.printStackTrace();
        }
        return newstr; 
	}
	
	
	/**
	 * Decodes GB2312 bytes and re-encodes them with the platform default charset through
	 * getBytes().
	 */
	public static byte[] _gbtoutf16(byte[] src){
		
		String gSrc;
		
		gSrc = changeCharset(src,"GB2312");
		
		byte[] gutf16 = gSrc.getBytes();
		
		return gutf16;
				
	}	
	
	
	/**
	 * Under an app data root, the name maps to lib/lib<name>.so; e.g. "data" gives
	 * /data/data/com.belrolia/lib/libdata.so. Otherwise the name is appended directly. The path is
	 * returned as default-charset bytes.
	 */
	public static byte[] _FileLoad(byte[] _fname){
		
		String gName = changeCharset(_fname,"GB2312");
		
		String gPath = _WorkPath();
		
		if (gPath.startsWith("/data/data")) {
		
			gPath = gPath + "lib/lib";
			gPath = gPath + gName + ".so";
	
		} else gPath = gPath + gName;
		
		byte[] gFile = gPath.getBytes();
		
		return gFile;
				
	}
	
	/**
	 * Returns the _n-th field, counting from 1, of _data split on _ch. For "a,b,c" with n 2, the
	 * loop stops at the second comma with pos1 2 and pos2 3, giving "b". With n 3 it runs to the
	 * end and gives "c". Empty fields, n below 1 and n past the field count give null. A _ch that
	 * never occurs makes the whole string field 1.
	 */
	public static String _split (String _data,String _ch,int _n){
		
		String retVal = null;
		
		if (_data == null) return retVal;
		if (_ch   == null) return retVal;
		
		int pos1 = 0;
		int counter = 0;
		int pos2 = 0;
		int len = _data.length();
		
		while (pos2<len) {		
			
			String _tmp = _data.substring(pos2,pos2+1);
			if (_tmp.equals(_ch))  {
				counter++;		
				if(counter==_n) break;
				pos1 = pos2 + 1;	
			}
			
			if (counter==_n) break;
			pos2++;
		}
		
		if (pos1 != pos2) {		
			// Reaching the end means the last field had no trailing separator, so it is counted
			// here.
			if (pos2 == len)  counter++;
			if (counter == _n) {
				retVal = _data.substring(pos1,pos2);
				return retVal;
			}			
		}
		
		return retVal;
	}

}
