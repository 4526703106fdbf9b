package com.belrolia;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The sub page that a page opens with the SubWebpage task: a web view in a dialog with a title,
 * Save and Close. The page hands its data with mastudio.post(str); Save gives the last of it to
 * the callback.
 */
public class arcEmbedView extends Dialog {
	public interface ICallback {
		void callback(String data);
	}

	private ICallback iCallback;
	private WebView mWebView;
	private String mData;
	private String mLoadX, mLoadY, mWidth, mHeight;

	public arcEmbedView(Context context, int scrollBar, int supportZoom) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webpage);
		mWebView = new WebView(context);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setVerticalScrollBarEnabled(scrollBar == 1);
		mWebView.getSettings().setSupportZoom(supportZoom == 1);
		mWebView.getSettings().setBuiltInZoomControls(supportZoom == 1);
		mWebView.addJavascriptInterface(new Object() {
			@android.webkit.JavascriptInterface
			public void post(String str) {
				mData = str;
			}
		}, "mastudio");
		((RelativeLayout) findViewById(R.id.rl_content)).addView(mWebView,
				new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (iCallback != null) iCallback.callback(mData);
				dismiss();
			}
		});
		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setiCallback(ICallback callback) {
		iCallback = callback;
	}

	public void setAnimId(String direct) {
		if ("left".equalsIgnoreCase(direct)) getWindow().setWindowAnimations(R.style.dialogWindowAnim_left);
		else if ("right".equalsIgnoreCase(direct)) getWindow().setWindowAnimations(R.style.dialogWindowAnim_right);
		else if ("top".equalsIgnoreCase(direct)) getWindow().setWindowAnimations(R.style.dialogWindowAnim_top);
		else if ("bottom".equalsIgnoreCase(direct)) getWindow().setWindowAnimations(R.style.dialogWindowAnim_bottom);
	}

	public void setmLoadX(String x) { mLoadX = x; }
	public void setmLoadY(String y) { mLoadY = y; }
	public void setmWidth(String w) { mWidth = w; }
	public void setmHeight(String h) { mHeight = h; }

	// pixels, or with a trailing '%' a percent of the screen's side
	private static int size(String value, int side, int none) {
		if (value == null) return none;
		value = value.trim();
		if (value.endsWith("%"))
			return (int) (Float.parseFloat(value.substring(0, value.length() - 1)) * side / 100);
		return Integer.parseInt(value);
	}

	@Override
	protected void onStart() {
		super.onStart();
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.gravity = Gravity.LEFT | Gravity.TOP;
		lp.x = size(mLoadX, dm.widthPixels, 0);
		lp.y = size(mLoadY, dm.heightPixels, 0);
		lp.width = size(mWidth, dm.widthPixels, WindowManager.LayoutParams.MATCH_PARENT);
		lp.height = size(mHeight, dm.heightPixels, WindowManager.LayoutParams.MATCH_PARENT);
		getWindow().setAttributes(lp);
	}

	public void loadUrl(String url, String charset, String parameter) {
		if (charset == null || charset.length() == 0) {
			mWebView.loadUrl(url);
			return;
		}
		try {
			mWebView.postUrl(url, (parameter == null ? "" : parameter).getBytes(charset));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setButton(String confirm, String cancel) {
		Button save = (Button) findViewById(R.id.btn_save);
		Button close = (Button) findViewById(R.id.btn_close);
		if (confirm == null) save.setVisibility(View.GONE);
		else save.setText(confirm);
		if (cancel == null) close.setVisibility(View.GONE);
		else close.setText(cancel);
		if (confirm == null && cancel == null) findViewById(R.id.ll_bottom).setVisibility(View.GONE);
	}

	public void setTitle(String title) {
		TextView view = (TextView) findViewById(R.id.tv_title);
		if (title == null) view.setVisibility(View.GONE);
		else view.setText(title);
	}

	public void setContentMargin(String space) {
		int n = Integer.parseInt(space.trim());
		View content = findViewById(R.id.rl_content);
		((ViewGroup.MarginLayoutParams) content.getLayoutParams()).setMargins(n, n, n, n);
		content.requestLayout();
	}

	public void setBackground(String name) {
		ImageView view = (ImageView) findViewById(R.id.iv_background);
		int dot = name.lastIndexOf('.');
		int id = getContext().getResources().getIdentifier(dot > 0 ? name.substring(0, dot) : name, "drawable", "com.belrolia");
		if (id > 0) view.setImageResource(id);
		else view.setImageBitmap(BitmapFactory.decodeFile(arcTools._FullPath(name)));
	}
}
