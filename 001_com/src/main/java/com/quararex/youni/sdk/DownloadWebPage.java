package com.quararex.youni.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadWebPage extends AlertDialog {

	private WebView mWebView;

	/**
	 * Set in onCreate; every builder multiplies dp sizes by it, e.g. the 50 dp title bar is 100 px
	 * at density 2.0.
	 */
	private float density;
	/**
	 * These IDs anchor RelativeLayout BELOW rules: the error panel sits below ID_TITLE_BAR, the
	 * hint text below ID_ERROR_INFO_LAYOUT and the retry button below ID_ERROR_EXT_INFO_LAYOUT.
	 */
	private int ID_TITLE_BAR = 1;
	private static final int ID_BACK = 10;
	private static final int ID_ERROR_INFO_LAYOUT = 2;
	private static final int ID_ERROR_EXT_INFO_LAYOUT = 3;
	private static final int ID_DOWNLOAD_BUTTON = 9;
	public static final int COLOR_TEXT_WHITE = 0xffffffff;
	private static final int COLOR_TEXT_COLOR_RED = 0xfff76754;
	private static final int COLOR_TEXT_COLOR_ORANGE = 0xffff9600;
	private static final int COLOR_TEXT_COLOR_GRAY_LIGHT = 0xffe8e8e8;
	private static final int COLOR_TEXT_COLOR_BLACK = 0xff2d2d2d;
	private static final int COLOR_TITLE_BAR_BG = 0xff3898f2;
	public static final int SIZE_SMALL_TEXT = 16;

	private RelativeLayout titleLayout;
	private TextView loadingLayout;
	private RelativeLayout loadingFailedLayout;
	/**
	 * Set when the guide load fails and cleared by retry; onPageFinished checks it so a finish
	 * callback after a failed load does not swap the error panel for the WebView.
	 */
	private boolean loadError;

	public DownloadWebPage(Context context) {
		super(context);
	}

	public DownloadWebPage(Context context, int theme) {
		super(context, theme);
	}

	protected DownloadWebPage(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be read before any builder runs, since they all size their views with it.
		density = getContext().getResources().getDisplayMetrics().density;
		// Stretches the dialog window to fill the screen in both directions.
		super.getWindow().setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);

		RelativeLayout rootLayoutView = newRootRelativeLayout();
		titleLayout = newTitleBarLayout();
		attachTextViewToTitleBar(titleLayout);
		rootLayoutView.addView(titleLayout);
		loadingLayout = newLoadingView();
		loadingFailedLayout = newLoadingFailedLayout();
		// Views added later draw on top, so the WebView, added last, covers the loading text once
		// it becomes visible.
		rootLayoutView.addView(loadingLayout);
		rootLayoutView.addView(loadingFailedLayout);
		mWebView = newWebView();
		// INVISIBLE rather than GONE keeps the WebView laid out and loading while the loading text
		// shows.
		mWebView.setVisibility(View.INVISIBLE);
		rootLayoutView.addView(mWebView);
		loadingFailedLayout.setVisibility(View.GONE);
		setContentView(rootLayoutView);

		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);

		// With history, back steps one page and consumes the key; with none it returns false so
		// the dialog handles back itself.
		mWebView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_BACK) {
					if (mWebView.canGoBack()) {
						mWebView.goBack();
						return true;
					}
				}
				return false;
			}
		});

		// Gives the WebView focus on touch, because its key listener only receives keys while it
		// holds focus; returning false leaves the touch for the WebView to handle.
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}
				return false;
			}
		});

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Skipped after an error so the error panel and title bar stay up.
				if (!loadError) {
					mWebView.setVisibility(View.VISIBLE);
					loadingLayout.setVisibility(View.GONE);
					titleLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// The guide page itself failing (no network) shows the error layout and its retry.
				if(failingUrl.startsWith("wallet") || failingUrl.equals(YouniPay.guideUrl)){
					loadError = true;
					mWebView.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.GONE);
					titleLayout.setVisibility(View.VISIBLE);
					loadingFailedLayout.setVisibility(View.VISIBLE);					
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps the WebView from trying to load these custom schemes
				// itself.
				if (url.startsWith("walletback://back")) {
					DownloadWebPage.this.dismiss();
					return true;
				} else if (url.startsWith("walletdownload://")) {
					Map<String, List<String>> params = getQueryParams(url);
					List<String> urls = params.get("url");
					if (urls != null && urls.get(0) != null) {
						YouniHelper.getInstance(DownloadWebPage.this.getContext())
								.downloadYouni(urls.get(0));
					} else {
						YouniHelper.getInstance(DownloadWebPage.this.getContext()).downloadYouni("https://download.example/download/android?net=web&from=sdp_sdk_jdw&ver=1.0.0");							
					}
					return true;
				}
				// Any other URL loads normally in this WebView.
				return super.shouldOverrideUrlLoading(view, url);
			}

		});
		mWebView.getSettings().setSupportZoom(false);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.loadUrl(YouniPay.guideUrl);
	}

	/**
	 * 50 dp tall at full width; its ID is the anchor the error panel is placed below.
	 */
	private RelativeLayout newTitleBarLayout() {
		RelativeLayout titleLayout = new RelativeLayout(getContext());
		titleLayout.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, (int) (50 * density)));
		titleLayout.setId(ID_TITLE_BAR);

		titleLayout.setBackgroundDrawable(new ColorDrawable(COLOR_TITLE_BAR_BG));
		return titleLayout;
	}

	private void attachTextViewToTitleBar(RelativeLayout titleLayout) {
		TextView backView = getBackTextView();
		TextView titleTextView = getTitleTextView();
		titleLayout.addView(backView);
		titleLayout.addView(titleTextView);
	}

	/**
	 * Aligned left with a 15 dp margin; a tap dismisses the dialog.
	 */
	private TextView getBackTextView() {
		TextView backView = new TextView(getContext());
		LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		params.setMargins((int) (15 * density), 0, 0, 0);
		backView.setLayoutParams(params);
		backView.setTextColor(COLOR_TEXT_WHITE);
		backView.setText("< 返回");
		backView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SIZE_SMALL_TEXT);
		backView.setId(ID_BACK);
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DownloadWebPage.this.dismiss();		

			}
		});

		return backView;
	}

	public TextView getTitleTextView() {

		TextView titleTextView = new TextView(getContext());
		LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		params.setMargins(0, 0, (int) (15 * density), 0);
		titleTextView.setLayoutParams(params);
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SIZE_SMALL_TEXT);
		titleTextView.setText("当面付");
		titleTextView.setTextColor(COLOR_TEXT_WHITE);
		return titleTextView;
	}

	private WebView newWebView() {
		LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		WebView webView = new WebView(getContext());
		webView.setLayoutParams(params);

		return webView;
	}

	private RelativeLayout newRootRelativeLayout() {
		RelativeLayout rootLayoutView = new RelativeLayout(getContext());

		rootLayoutView.setBackgroundDrawable(new ColorDrawable(
				COLOR_TEXT_COLOR_GRAY_LIGHT));
		rootLayoutView.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		return rootLayoutView;
	}

	private TextView newLoadingView() {
		TextView tv = new TextView(getContext());
		LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		tv.setLayoutParams(params);
		tv.setText("Loading...");
		return tv;

	}

	/**
	 * Sits below the title bar so the back label stays usable while the error shows.
	 */
	private RelativeLayout newLoadingFailedLayout() {
		RelativeLayout layout = new RelativeLayout(getContext());
		LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		params.addRule(RelativeLayout.BELOW, ID_TITLE_BAR);
		layout.addView(newErrorMentionView());
		layout.addView(newErrorMentionExtInfoView());
		layout.addView(getRetryButton());
		layout.setLayoutParams(params);
		return layout;
	}

	private TextView newErrorMentionView() {
		TextView mentionView = new TextView(getContext());
		LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (30 * density));
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.setMargins(0, (int) (20 * density), 0, 0);
		mentionView.setLayoutParams(params);
		mentionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SIZE_SMALL_TEXT);
		mentionView.setText("出错啦!");
		mentionView.setTextColor(COLOR_TEXT_COLOR_RED);
		mentionView.setId(ID_ERROR_INFO_LAYOUT);

		return mentionView;
	}

	private TextView newErrorMentionExtInfoView() {

		TextView mentionExtInfoView = new TextView(getContext());
		LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (30 * density));
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.setMargins(0, (int) (10 * density), 0, 0);
		params.addRule(RelativeLayout.BELOW, ID_ERROR_INFO_LAYOUT);
		mentionExtInfoView.setLayoutParams(params);
		mentionExtInfoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SIZE_SMALL_TEXT);
		mentionExtInfoView.setText("网络异常，请确认连接成功后重试！");
		mentionExtInfoView.setTextColor(COLOR_TEXT_COLOR_BLACK);
		mentionExtInfoView.setId(ID_ERROR_EXT_INFO_LAYOUT);
		return mentionExtInfoView;
	}


	private Button getRetryButton() {
		Button view = new Button(getContext());
		RelativeLayout.LayoutParams dashParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Left, top and right margins scale with density; the bottom margin is a fixed 10 px.
		dashParams.setMargins((int) (25 * density), (int) (25 * density),
				(int) (25 * density), 10);
		dashParams.addRule(RelativeLayout.BELOW, ID_ERROR_EXT_INFO_LAYOUT);
		view.setLayoutParams(dashParams);
		view.setBackgroundDrawable(new ColorDrawable(COLOR_TITLE_BAR_BG));
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, SIZE_SMALL_TEXT);
		view.setTextColor(COLOR_TEXT_WHITE);
		view.setId(ID_DOWNLOAD_BUTTON);
		view.setText("重试");
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is cleared before reloading so the next onPageFinished can reveal the
				// page; the title bar stays visible until then.
				loadError = false;
				loadingFailedLayout.setVisibility(View.GONE);
				mWebView.setVisibility(View.INVISIBLE);
				loadingLayout.setVisibility(View.VISIBLE);
				mWebView.loadUrl(YouniPay.guideUrl);
			}
		});
		return view;
	}
	
	  public static Map<String, List<String>> getQueryParams(String uri) {
	        try {
	            Map<String, List<String>> params = new HashMap<String, List<String>>();
	            String[] urlParts = uri.split("\\?");
	            if (urlParts.length > 1) {
	                String query = urlParts[1];
	                for (String param : query.split("&")) {
	                    String[] pair = param.split("=");
	                    String key = URLDecoder.decode(pair[0], "UTF-8");
	                    String value = "";
	                    if (pair.length > 1) {
	                        value = URLDecoder.decode(pair[1], "UTF-8");
	                    }
	                    List<String> values = params.get(key);
	                    if (values == null) {
	                        values = new ArrayList<String>();
	                        params.put(key, values);
	                    }
	                    values.add(value);
	                }
	            }
	            return params;
	        } catch (UnsupportedEncodingException ex) {
	            // Every Java platform must support UTF-8, so this branch is not reached in
	            // practice.
	            throw new AssertionError(ex);
	        }
	    }
}
