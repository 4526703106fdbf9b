/*
 * Turns JSON requests sent from a page in an Android WebView or a Crosswalk XWalkView into native
 * actions, and also builds the JSON strings that are returned to pages. parseJs_WebView and
 * parseJs_WKView parse the request and pass its Task, Method, Data, Direction and Form fields to a
 * dispatcher for each view type. The dispatcher either opens a picker or sub-page dialog, starts
 * an HTTP request, or stores an Intent in belrolia's static fields and posts message 1007 to
 * belrolia.gHandler. Results go back to the page by calling the JavaScript function named in
 * Method, with one string argument escaped by toJsStringContent. Dialogs are tracked in static
 * state, so at most one dialog is kept per web view, plus one global dialog for pickers.
 */
package com.belrolia;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.belrolia.common.XmlNode;
import com.belrolia.common.httpRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.XWalkView;

public class jsEngine {
    /**
     * Maps each WebView to the last dialog opened for it, so a new sub-page for the same view
     * dismisses the one before it. The entry for a view is replaced each time.
     */
    private static HashMap<WebView, Dialog> mWebLock_WebView = new HashMap<WebView, Dialog>();
    /**
     * Does the same job as mWebLock_WebView for XWalkView hosts. It is kept separate because the
     * two view types share no key type here.
     */
    private static HashMap<XWalkView, Dialog> mWebLock_WKView = new HashMap<XWalkView, Dialog>();
    /**
     * Holds the single dialog opened through showDialog. Any earlier one is dismissed when a new
     * one arrives, whichever view it came from.
     */
    private static Dialog mDialog;

    private static String toJsStringContent(String s) {
        if (s == null)
            return "";
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '%' || c == '<' || c == '>'
                    || c == '&' || c == '\u2028' || c == '\u2029') {
                sb.append("\\u").append(Integer.toHexString(c | 0x10000).substring(1));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Keeps only one picker dialog visible across the app. The old one is dismissed before the
     * field is reassigned, so it cannot be left showing without a reference.
     */
    public static void showDialog(Dialog dialog) {
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
        mDialog = dialog;
        mDialog.show();
    }

    /**
     * Shows a dialog tied to one XWalkView and first dismisses any dialog still showing for that
     * view. If web is null, nothing is stored and the dialog is not shown.
     */
    public static void showDialog_WKView(Dialog dialog, XWalkView web) {
        if (web != null) {
            if (mWebLock_WKView.containsKey(web) && mWebLock_WKView.get(web) != null)
                if (mWebLock_WKView.get(web).isShowing())
                    mWebLock_WKView.get(web).dismiss();
            mWebLock_WKView.put(web, dialog);
            dialog.show();
        }
    }

    /**
     * Parses a request string from an XWalkView page and hands it to parseJson_WKView. Invalid
     * JSON is dropped without calling back to the page, and the dispatcher's boolean result is
     * ignored.
     */
    public static void parseJs_WKView(String request, XWalkView aView,
                                      Context gContext) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(request);
        } catch (JSONException e) {
            return;
        }
        String task = "";
        JSONArray form = null;
        String method = "";
        String formId = "";
        JSONArray data = null;
        String direction = "";
        // optString and optJSONArray return "" or null for missing keys without throwing. Only the
        // Form lookups can throw, and they come last so that a missing Form leaves the fields
        // already read in place.
        try {
            task = jsonObject.optString("Task");
            method = jsonObject.optString("Method");
            data = jsonObject.optJSONArray("Data");
            direction = jsonObject.optString("Direction");
            form = jsonObject.getJSONArray("Form");
            // formId is the Id of the first Form object. The Date and Time tasks use it as the DOM
            // element id to fill in.
            formId = form.getJSONObject(0).getString("Id");
        } catch (JSONException e) {
        }
        parseJson_WKView(aView, gContext, task, form, method, formId, data, direction);
    }

    /**
     * Dispatches on task for XWalkView requests. It returns true when the task is empty or
     * recognised and false for any other name. method is the page-side JavaScript function that
     * receives results.
     */
    private static boolean parseJson_WKView(final XWalkView aView,
                                             Context gContext, String task, JSONArray form,
                                             final String method, String formId, JSONArray data, String direct) {
        if (TextUtils.isEmpty(task)) {
            return true;
        } else if ("Date".equals(task)) {
            showDateDialog(method, formId, aView, gContext);
            return true;
        } else if ("Time".equals(task)) {
            showTimeDialog(method, formId, aView, gContext);
            return true;
        } else if ("IDCard".equals(task)) {
            // The Intent is kept in a static field and not in the message, so it and gIntentParam
            // must be assigned before the message is posted. A later request that arrives before
            // the handler runs replaces them.
            belrolia.gIntent = new Intent("checkauto.camera.com.CameraActivity");
            belrolia.gIntentParam = new String[10];
            belrolia.gIntentParam[0] = "syncIntent";
            // The view is passed on as its numeric id in string form. Whatever handles the result
            // has to find the view again by id.
            belrolia.gIntentParam[1] = String.valueOf(aView.getId());
            belrolia.gIntentParam[2] = "onIntent";
            Message message = new Message();
            message.what = 1007;
            belrolia.gHandler.sendMessage(message);
            return true;
        } else if ("IDCode".equals(task)) {
            belrolia.gIntent = new Intent("com.belrolia.IdcardRunner");
            belrolia.gIntentParam = new String[10];
            belrolia.gIntentParam[0] = "syncIntent";
            belrolia.gIntentParam[1] = String.valueOf(aView.getId());
            belrolia.gIntentParam[2] = "onIntent";
            Message message = new Message();
            message.what = 1007;
            belrolia.gHandler.sendMessage(message);
            return true;
        } else if ("Ajax".equals(task)) {
            // Data is an array of {"Key": ..., "Value": ...} objects flattened into a map. Absent
            // keys such as Parameter or Mas come back as null and are joined into the URL as the
            // text "null".
            final HashMap<String, String> map = getInitData(data, "Key");
            String parameter = map.get("Parameter");
            String mas = map.get("Mas");
            String url = "http://" + belrolia.gServer + ":" + belrolia.gPort + "/" + mas + "?IMEI=" + belrolia.gIMEI;
            System.out.println(url);
            new httpRequest().create(1, url, parameter, new httpRequest.CallbackListener() {
                // The listener keeps its own copy of the callback function name. setMethod returns
                // the listener itself, so it can be set up inline in the create call.
                private String method;

                public httpRequest.CallbackListener setMethod(String method) {
                    this.method = method;
                    return this;
                }

                @Override
                public void callBack(String v) {
                    // CR and LF become spaces before escaping, so a multi-line response reaches
                    // the page as one line.
                    String val = v.replace('\r', ' ').replace('\n', ' ');
                    aView.loadUrl("javascript:" + method + "('" + toJsStringContent(val) + "')");
                }
            }.setMethod(method));
            return true;
        } else if ("Upload".equals(task)) {
            final HashMap<String, String> map = getInitData(data, "Key");
            String parameter = map.get("Parameter");
            String mas = map.get("Mas");
            // Upload posts to a /mas/ path with no IMEI parameter. Parameter is sent as the "path"
            // extra, and the view id and callback name travel as Intent extras instead of
            // gIntentParam.
            String url = "http://" + belrolia.gServer + ":" + belrolia.gPort + "/mas/" + mas;
            belrolia.gIntent = new Intent("com.belrolia.arcDownload");
            belrolia.gIntent.putExtra("url", url);
            belrolia.gIntent.putExtra("path", parameter);
            belrolia.gIntent.putExtra("method", "post");
            belrolia.gIntent.putExtra("WebView", aView.getId());
            belrolia.gIntent.putExtra("callback", method);
            Message message = new Message();
            message.what = 1007;
            belrolia.gHandler.sendMessage(message);
            return true;
        } else if ("Camera".equals(task)) {
            CharSequence[] items = {"相册", "拍照"};
            // The chooser is built on arcMain.gContext, not the gContext argument. Item index 0
            // opens the system image picker, and item index 1 launches the devCamera intent.
            new AlertDialog.Builder(arcMain.gContext).setTitle("选择图片").setItems(items, new DialogInterface.OnClickListener() {
                private String callback;

                public DialogInterface.OnClickListener setCallback(String str) {
                    callback = str;
                    return this;
                }

                @Override
                public void onClick(DialogInterface dialog, int item) {
                    // The camera branch passes the view id and callback as Intent extras. The
                    // picker branch passes them through gIntentParam slots 1 and 2, with "camera"
                    // in slot 0.
                    if (item == 1) {
                        belrolia.gIntent = new Intent("com.belrolia.devCamera");
                        belrolia.gIntent.putExtra("WebView", aView.getId());
                        belrolia.gIntent.putExtra("callback", callback);
                        Message message = new Message();
                        message.what = 1007;
                        belrolia.gHandler.sendMessage(message);
                    } else {
                        int id = aView.getId();
                        belrolia.gIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        belrolia.gIntent.addCategory(Intent.CATEGORY_OPENABLE);
                        belrolia.gIntent.setType("image/*");
                        belrolia.gIntentParam = new String[10];
                        belrolia.gIntentParam[0] = "camera";
                        belrolia.gIntentParam[1] = String.valueOf(id);
                        belrolia.gIntentParam[2] = callback;
                        Message message = new Message();
                        message.what = 1007;
                        belrolia.gHandler.sendMessage(message);
                    }
                }

            }.setCallback(method)).create().show();
            return true;
        } else if ("Location".equals(task)) {
            return true;
        } else if ("Clear".equals(task)) {
            // Echoes Data back to the page as {"ReturnData": Data}. When Data is null,
            // JSONObject.put removes the key, so the page receives "{}".
            JSONObject json = new JSONObject();
            try {
                json.put("ReturnData", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            aView.loadUrl("javascript:" + method + "('" + toJsStringContent(json.toString()) + "')");
            return true;
        } else if ("SubWebpage".equals(task)) {
            HashMap<String, String> map = getInitData(data, "Key");
            // The defaults are scroll bar on and zoom off. A non-empty value other than "true", in
            // any case, switches the option off; for example, "yes" gives 0.
            int isScrollBar = 1;
            int isSupportZoom = 0;
            if (!TextUtils.isEmpty(map.get("ScrollBar")))
                if ("true".equals(map.get("ScrollBar").toLowerCase()))
                    isScrollBar = 1;
                else
                    isScrollBar = 0;
            if (!TextUtils.isEmpty(map.get("SupportZoom")))
                if ("true".equals(map.get("SupportZoom").toLowerCase()))
                    isSupportZoom = 1;
                else
                    isSupportZoom = 0;

            arcEmbedView wDialog = new arcEmbedView(gContext, isScrollBar, isSupportZoom);
            wDialog.setAnimId(direct);
            wDialog.setiCallback(new arcEmbedView.ICallback() {
                private String method;

                public arcEmbedView.ICallback setMethod(String method) {
                    this.method = method;
                    return this;
                }

                @Override
                public void callback(String data) {
                    aView.evaluateJavascript("javascript:" + method + "('" + toJsStringContent(data) + "');", null);
                }
            }.setMethod(method));
            // Rect must be exactly four comma-separated parts, in the order x, y, width and
            // height, passed on as strings. For example, "0,80,720,900" is applied, while
            // "0,80,720" is ignored.
            if (!TextUtils.isEmpty(map.get("Rect"))) {
                String[] rect = map.get("Rect").split(",");
                if (rect.length == 4) {
                    wDialog.setmLoadX(rect[0]);
                    wDialog.setmLoadY(rect[1]);
                    wDialog.setmWidth(rect[2]);
                    wDialog.setmHeight(rect[3]);
                }
            }
            // Charset and Parameter may be null when they are absent from Data. The page URL is
            // only loaded when URL is non-empty.
            if (!TextUtils.isEmpty(map.get("URL")))
                wDialog.loadUrl(map.get("URL"), map.get("Charset"),
                        map.get("Parameter"));

            // Showing through showDialog_WKView dismisses any sub-page already open for this view.
            // The window attributes are changed after show, on the live window.
            showDialog_WKView(wDialog, aView);
            WindowManager.LayoutParams lp = wDialog.getWindow().getAttributes();
            lp.alpha = 1.0f;
            lp.dimAmount = 0.3f; // 设置背景遮罩透明度
            wDialog.getWindow().setAttributes(lp);

            // This version always calls setTitle, even when Title is absent and the map returns
            // null.
            wDialog.setButton(map.get("Confirm"), map.get("Cancel"));
            wDialog.setTitle(map.get("Title"));
            if (!TextUtils.isEmpty(map.get("Space")))
                wDialog.setContentMargin(map.get("Space"));
            if (!TextUtils.isEmpty(map.get("Background")))
                wDialog.setBackground(map.get("Background"));
            return true;
        }
        return false;
    }

    /**
     * Shows a dialog for one WebView and first dismisses any dialog still showing for that view.
     * It does nothing when web is null.
     */
    public static void showDialog_WebView(Dialog dialog, WebView web) {
        if (web != null) {
            if (mWebLock_WebView.containsKey(web) && mWebLock_WebView.get(web) != null)
                if (mWebLock_WebView.get(web).isShowing())
                    mWebLock_WebView.get(web).dismiss();
            mWebLock_WebView.put(web, dialog);
            dialog.show();
        }
    }

    /**
     * Parses a WebView request and dispatches it. Each field is read in its own try block, so a
     * missing or wrong-typed field leaves only that one at its default ("" or null) and the rest
     * are still read.
     */
    public static void parseJs_WebView(String request, WebView aView, Context gContext) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(request);
        } catch (JSONException e) {
            return;
        }
        String task = "";
        JSONArray form = null;
        String method = "";
        String formId = "";
        JSONArray data = null;
        String direction = "";
        try {
            task = jsonObject.getString("Task");
        } catch (JSONException e) {
        }
        try {
            method = jsonObject.getString("Method");
        } catch (JSONException e) {
        }
        try {
            data = jsonObject.getJSONArray("Data");
        } catch (JSONException e) {
        }
        try {
            direction = jsonObject.getString("Direction");
        } catch (JSONException e) {
        }
        try {
            form = jsonObject.getJSONArray("Form");
            formId = form.getJSONObject(0).getString("Id");
        } catch (JSONException e) {
        }
        parseJson_WebView(aView, gContext, task, form, method, formId, data, direction);
    }

    /**
     * Mirrors parseJson_WKView for WebView hosts. The differences are that Clear first calls
     * clearView, the sub-page callback uses loadUrl, and the title is set only when non-empty.
     */
    private static boolean parseJson_WebView(final WebView aView,
                                              Context gContext, String task, JSONArray form,
                                              final String method, String formId, JSONArray data, String direct) {
        if (TextUtils.isEmpty(task)) {
            return true;
        } else if ("Date".equals(task)) {
            showDateDialog(method, formId, aView, gContext);
            return true;
        } else if ("Time".equals(task)) {
            showTimeDialog(method, formId, aView, gContext);
            return true;
        } else if ("IDCard".equals(task)) {
            belrolia.gIntent = new Intent("checkauto.camera.com.CameraActivity");
            belrolia.gIntentParam = new String[10];
            belrolia.gIntentParam[0] = "syncIntent";
            // As in the XWalkView path, the view is passed as its id string together with the
            // fixed callback name "onIntent".
            belrolia.gIntentParam[1] = String.valueOf(aView.getId());
            belrolia.gIntentParam[2] = "onIntent";
            Message message = new Message();
            message.what = 1007;
            belrolia.gHandler.sendMessage(message);
            return true;
        } else if ("IDCode".equals(task)) {
            belrolia.gIntent = new Intent("com.belrolia.IdcardRunner");
            belrolia.gIntentParam = new String[10];
            belrolia.gIntentParam[0] = "syncIntent";
            belrolia.gIntentParam[1] = String.valueOf(aView.getId());
            belrolia.gIntentParam[2] = "onIntent";
            Message message = new Message();
            message.what = 1007;
            belrolia.gHandler.sendMessage(message);
            return true;
        } else if ("Ajax".equals(task)) {
            final HashMap<String, String> map = getInitData(data, "Key");
            String parameter = map.get("Parameter");
            String mas = map.get("Mas");
            // This builds the same URL as the XWalkView Ajax branch, so the server path is Mas
            // with the device IMEI appended.
            String url = "http://" + belrolia.gServer + ":" + belrolia.gPort + "/" + mas + "?IMEI=" + belrolia.gIMEI;
            System.out.println(url);
            new httpRequest().create(1, url, parameter, new httpRequest.CallbackListener() {
                private String method;

                public httpRequest.CallbackListener setMethod(String method) {
                    this.method = method;
                    return this;
                }

                @Override
                public void callBack(String v) {
                    String val = v.replace('\r', ' ').replace('\n', ' ');
                    // The response is flattened to one line and escaped before it is passed as the
                    // only argument to the page's method.
                    aView.loadUrl("javascript:" + method + "('" + toJsStringContent(val) + "')");
                }
            }.setMethod(method));
            return true;
        } else if ("Upload".equals(task)) {
            final HashMap<String, String> map = getInitData(data, "Key");
            String parameter = map.get("Parameter");
            String mas = map.get("Mas");
            // This branch posts to the /mas/ path. The callback name and view id reach the handler
            // through Intent extras.
            String url = "http://" + belrolia.gServer + ":" + belrolia.gPort + "/mas/" + mas;
            belrolia.gIntent = new Intent("com.belrolia.arcDownload");
            belrolia.gIntent.putExtra("url", url);
            belrolia.gIntent.putExtra("path", parameter);
            belrolia.gIntent.putExtra("method", "post");
            belrolia.gIntent.putExtra("WebView", aView.getId());
            belrolia.gIntent.putExtra("callback", method);
            Message message = new Message();
            message.what = 1007;
            belrolia.gHandler.sendMessage(message);
            return true;
        } else if ("Camera".equals(task)) {
            CharSequence[] items = {"相册", "拍照"};
            new AlertDialog.Builder(arcMain.gContext).setTitle("选择图片").setItems(items, new DialogInterface.OnClickListener() {
                private String callback;

                public DialogInterface.OnClickListener setCallback(String str) {
                    callback = str;
                    return this;
                }

                @Override
                public void onClick(DialogInterface dialog, int item) {
                    if (item == 1) {
                        belrolia.gIntent = new Intent("com.belrolia.devCamera");
                        belrolia.gIntent.putExtra("WebView", aView.getId());
                        belrolia.gIntent.putExtra("callback", callback);
                        Message message = new Message();
                        message.what = 1007;
                        belrolia.gHandler.sendMessage(message);
                    } else {
                        int id = aView.getId();
                        belrolia.gIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        belrolia.gIntent.addCategory(Intent.CATEGORY_OPENABLE);
                        belrolia.gIntent.setType("image/*");
                        belrolia.gIntentParam = new String[10];
                        belrolia.gIntentParam[0] = "camera";
                        belrolia.gIntentParam[1] = String.valueOf(id);
                        belrolia.gIntentParam[2] = callback;
                        Message message = new Message();
                        message.what = 1007;
                        belrolia.gHandler.sendMessage(message);
                    }
                }

            }.setCallback(method)).create().show();
            return true;
        } else if ("Clear".equals(task)) {
            // The view is cleared before the callback runs. The callback still receives Data
            // wrapped as {"ReturnData": ...}.
            aView.clearView();
            JSONObject json = new JSONObject();
            try {
                json.put("ReturnData", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            aView.loadUrl("javascript:" + method + "('" + toJsStringContent(json.toString()) + "')");
            return true;
        } else if ("SubWebpage".equals(task)) {
            HashMap<String, String> map = getInitData(data, "Key");
            int isScrollBar = 1;
            int isSupportZoom = 0;
            // As in the XWalkView branch, only a case-insensitive "true" turns an option on, and
            // an empty or missing value keeps its default.
            if (!TextUtils.isEmpty(map.get("ScrollBar")))
                if ("true".equals(map.get("ScrollBar").toLowerCase()))
                    isScrollBar = 1;
                else
                    isScrollBar = 0;
            if (!TextUtils.isEmpty(map.get("SupportZoom")))
                if ("true".equals(map.get("SupportZoom").toLowerCase()))
                    isSupportZoom = 1;
                else
                    isSupportZoom = 0;

            arcEmbedView wDialog = new arcEmbedView(gContext, isScrollBar, isSupportZoom);
            wDialog.setAnimId(direct);
            wDialog.setiCallback(new arcEmbedView.ICallback() {
                private String method;

                public arcEmbedView.ICallback setMethod(String method) {
                    this.method = method;
                    return this;
                }

                @Override
                public void callback(String data) {
                    // The sub-page's result string is escaped and passed to the page function
                    // named by Method through a javascript: URL.
                    aView.loadUrl("javascript:" + method + "('" + toJsStringContent(data) + "')");
                }
            }.setMethod(method));
            // Four parts are required; any other count leaves the dialog's own position and size
            // unchanged.
            if (!TextUtils.isEmpty(map.get("Rect"))) {
                String[] rect = map.get("Rect").split(",");
                if (rect.length == 4) {
                    wDialog.setmLoadX(rect[0]);
                    wDialog.setmLoadY(rect[1]);
                    wDialog.setmWidth(rect[2]);
                    wDialog.setmHeight(rect[3]);
                }
            }
            if (!TextUtils.isEmpty(map.get("URL")))
                wDialog.loadUrl(map.get("URL"), map.get("Charset"),
                        map.get("Parameter"));

            // The new sub-page replaces any earlier one registered for this WebView, and the
            // earlier one is dismissed if it is still showing.
            showDialog_WebView(wDialog, aView);

            wDialog.setButton(map.get("Confirm"), map.get("Cancel"));
            // Title is only applied when it is non-empty, so the dialog keeps its default title
            // otherwise.
            if (!TextUtils.isEmpty(map.get("Title"))) {
                wDialog.setTitle(map.get("Title"));
            }
            if (!TextUtils.isEmpty(map.get("Space")))
                wDialog.setContentMargin(map.get("Space"));
            if (!TextUtils.isEmpty(map.get("Background")))
                wDialog.setBackground(map.get("Background"));

            return true;
        }
        return false;
    }

    /**
     * Collects the values of every map key that starts with index. For example, the keys Item1,
     * Item2 and Other with index "Item" give two values, in the HashMap's iteration order, which
     * is not fixed.
     */
    public static ArrayList<String> getDataIndexOf(HashMap<String, String> map,
                                                   String index) {
        ArrayList<String> strList = new ArrayList<String>();
        for (String key : map.keySet())
            if (key.startsWith(index))
                strList.add(map.get(key));

        return strList;
    }

    /**
     * Flattens an array of objects into a map, using the field named by key as the map key and the
     * "Value" field as the value. A null array gives an empty map, a duplicate key keeps the last
     * value, and an entry missing either field is skipped after printing the stack trace.
     */
    public static HashMap<String, String> getInitData(JSONArray data,
                                                      String key) {
        HashMap<String, String> userMap = new HashMap<String, String>();

        if (data != null) {
            int length = data.length();
            for (int i = 0; i < length; i++) {
                JSONObject userJO = data.optJSONObject(i);
                try {
                    userMap.put(userJO.getString(key), userJO.getString("Value"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return userMap;
        }
        return userMap;
    }

    /**
     * Opens a date picker set to today and writes the chosen date as year-month-day with no zero
     * padding. For example, month index 2 and day 5 give "-3-5" after the year.
     */
    public static void showDateDialog(final String method, final String id, final View aView, Context gContext) {
        Calendar rightNow = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(gContext,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // For a WebView, the date is written into the DOM element whose id is
                        // formId, and then passed to method if one was named.
                        if (aView instanceof WebView) {
                            ((WebView) aView).loadUrl("javascript:document.getElementById('" + id + "').value='"
                                    + year + "-"
                                    + (monthOfYear + 1) + "-" + dayOfMonth
                                    + "';");
                            System.out.println(id + year);
                            if (!TextUtils.isEmpty(method))
                                ((WebView) aView).loadUrl("javascript:" + method + "('" + year + "-"
                                        + (monthOfYear + 1) + "-" + dayOfMonth + "')");
                        } else if (aView instanceof EditText) {
                            ((EditText) aView).setText(year + "-" + (monthOfYear + 1) + "-"
                                    + dayOfMonth);
                        } else if (aView instanceof Button) {
                            ((Button) aView).setText(year + "-" + (monthOfYear + 1) + "-"
                                    + dayOfMonth);
                        }
                    }
                }, rightNow.get(Calendar.YEAR), rightNow.get(Calendar.MONTH),
                rightNow.get(Calendar.DAY_OF_MONTH));
        // A WebView uses the shared showDialog, so any earlier picker is dismissed. For an
        // EditText or Button the dialog is shown directly, and for any other view type it is built
        // but never shown.
        if (aView instanceof WebView)
            showDialog(datePickerDialog);
        else if (aView instanceof EditText || aView instanceof Button)
            datePickerDialog.show();
    }

    /**
     * Opens a time picker set to the current time and writes the choice as hour:minute. Minutes
     * are always two digits and hours are not, so 9:05 and 14:30 are both possible results.
     */
    public static void showTimeDialog(final String method, final String id, final View aView, Context gContext) {
        Calendar rightNow = Calendar.getInstance();
        TimePickerDialog timePickerDialog = new TimePickerDialog(gContext,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minute) {
                        // hourOfDay is 0 to 23 even though the picker is created with the 24-hour
                        // view off, so the written text is always in 24-hour form.
                        String mm = String.format("%02d", minute);
                        if (aView instanceof WebView) {
                            ((WebView) aView).loadUrl("javascript:document.getElementById('" + id + "').value='"
                                    + hourOfDay + ":"
                                    + mm + "';");
                            if (!TextUtils.isEmpty(method))
                                ((WebView) aView).loadUrl("javascript:" + method + "('" + hourOfDay + ":"
                                        + mm + "')");
                        } else if (aView instanceof EditText) {
                            ((EditText) aView).setText(hourOfDay + ":" + mm);
                        } else if (aView instanceof Button) {
                            ((Button) aView).setText(hourOfDay + ":" + mm);
                        }
                    }
                }, rightNow.get(Calendar.HOUR_OF_DAY), rightNow.get(Calendar.MINUTE),
                false);
        // Only a WebView goes through the shared single-dialog slot. EditText and Button show
        // their picker independently.
        if (aView instanceof WebView)
            showDialog(timePickerDialog);
        else if (aView instanceof EditText || aView instanceof Button)
            timePickerDialog.show();
    }

    /**
     * Pairs each key with the trimmed text of the TextView at the same index, stopping at the
     * shorter array. For example, three keys and two views give two entries under ReturnData.
     */
    public static String getJson(String[] keys, TextView[] views) {
        JSONObject rData = new JSONObject();
        JSONArray array = new JSONArray();
        int len = keys.length > views.length ? views.length : keys.length;
        for (int i = 0; i < len; i++) {
            JSONObject unit = new JSONObject();
            try {
                unit.put("Value", views[i].getText().toString().trim());
                unit.put("Key", keys[i]);
                array.put(unit);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            rData.put("ReturnData", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rData.toString();
    }

    /**
     * Builds the same ReturnData array from parallel key and value arrays, truncated to the
     * shorter array. A null value is dropped by put, which leaves an entry holding only its Key.
     */
    public static String getJson(String[] keys, String[] values) {
        JSONObject rData = new JSONObject();
        JSONArray array = new JSONArray();
        int len = keys.length > values.length ? values.length : keys.length;
        for (int i = 0; i < len; i++) {
            JSONObject unit = new JSONObject();
            try {
                unit.put("Value", values[i]);
                unit.put("Key", keys[i]);
                array.put(unit);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            rData.put("ReturnData", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rData.toString();
    }

    /**
     * The first ReturnData element holds the node count under Key "lenght". Each following element
     * takes its Key from child 0's "value" string and its Value from child 1's, and a
     * JSONException drops only that node's entry.
     */
    public static String getJson(ArrayList<XmlNode> nodes) {
        JSONObject rData = new JSONObject();
        JSONArray array = new JSONArray();
        JSONObject size = new JSONObject();
        try {
            size.put("Value", nodes.size());
            size.put("Key", "lenght");
            array.put(size);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        for (XmlNode xmlNode : nodes) {
            JSONObject unit = new JSONObject();
            try {
                unit.put("Value", xmlNode.getChildNode(1).getString("value"));
                unit.put("Key", xmlNode.getChildNode(0).getString("value"));
                array.put(unit);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            rData.put("ReturnData", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rData.toString();
    }

    /**
     * Like getJson(nodes), this starts with a count entry, but each node becomes one object whose
     * fields are named Rquery0, Rquery1 and so on, one per child. For example, a node with three
     * children gives Rquery0 to Rquery2.
     */
    public static String getQueryJson(ArrayList<XmlNode> nodes) {
        JSONObject rData = new JSONObject();
        JSONArray array = new JSONArray();
        JSONObject size = new JSONObject();
        try {
            size.put("Value", nodes.size());
            size.put("Key", "lenght");
            array.put(size);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        for (XmlNode xmlNode : nodes) {
            JSONObject unit = new JSONObject();
            try {
                for (int i = 0; i < xmlNode.getChildren(); i++)
                    unit.put("Rquery" + i, xmlNode.getChildNode(i).getString("value"));
                array.put(unit);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            rData.put("ReturnData", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rData.toString();
    }

    /**
     * keys must hold at least two names, because the count entry uses keys[0] as the field for the
     * count and keys[1] for the "lenght" label. Each node then maps up to min(keys.length,
     * children) child values onto the keys in order.
     */
    public static String getJson(ArrayList<XmlNode> nodes, String[] keys) {
        JSONObject rData = new JSONObject();
        JSONArray array = new JSONArray();
        JSONObject size = new JSONObject();
        try {
            size.put(keys[0], nodes.size());
            size.put(keys[1], "lenght");
            array.put(size);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        for (XmlNode xmlNode : nodes) {
            JSONObject unit = new JSONObject();
            try {
                int len = keys.length > xmlNode.getChildren() ? xmlNode.getChildren() : keys.length;
                for (int i = 0; i < len; i++) {
                    unit.put(keys[i], xmlNode.getChildNode(i).getString("value"));
                }
                array.put(unit);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            rData.put("ReturnData", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rData.toString();
    }

    /**
     * Turns the first min(keys.length, xNode.size()) children of one node into Key/Value pairs,
     * with the key taken from the same index in keys. Unlike the list versions, there is no count
     * entry at the front.
     */
    public static String getJson(String[] keys, XmlNode xNode) {
        JSONObject rData = new JSONObject();
        JSONArray array = new JSONArray();
        int len = keys.length > xNode.size() ? xNode.size() : keys.length;
        for (int i = 0; i < len; i++) {
            JSONObject unit = new JSONObject();
            try {
                unit.put("Value", xNode.getChildNode(i).getString("value"));
                unit.put("Key", keys[i]);
                array.put(unit);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            rData.put("ReturnData", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rData.toString();
    }
}
