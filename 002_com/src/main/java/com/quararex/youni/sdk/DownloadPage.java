/*
 * Builds, entirely in code, a full-screen dialog that reports that the client app could not be
 * opened and offers to download it. onCreate first reads the screen density, then calls private
 * builders that each return one view sized in density-scaled pixels and tagged with a fixed
 * integer id. The sections are stacked by chained RelativeLayout BELOW rules on those ids: title
 * bar, error heading, detail line, advice title, solution panel, download panel. Only after
 * setContentView does onCreate look up the back and download views by id to attach their click
 * handlers.
 */
package com.quararex.youni.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The three constructors only forward to AlertDialog, so every instance gets the same layout from
 * onCreate regardless of theme or cancel settings.
 */
public class DownloadPage extends AlertDialog {
	public static final int COLOR_TEXT_WHITE = 0XFFFFFFFF;
	private static final int COLOR_TITLE_BAR_BG = 0XFF3898F2;
	private static final int COLOR_TEXT_COLOR_RED = 0XFFF76754;
	private static final int COLOR_TEXT_COLOR_BLACK = 0XFF2D2D2D;
	private static final int COLOR_TEXT_COLOR_GRAY = 0XFFC8C8C8;
	private static final int COLOR_TEXT_COLOR_GRAY_LIGHT = 0XFFE8E8E8;
	private static final int COLOR_SOLUTION_WHITE_BG = 0XFFF6F6F6;
	private static final int COLOR_TEXT_COLOR_ORANGE = 0XFFFF9600;

	/**
	 * The BELOW rules and the findViewById calls both refer to these hand-picked ids, so each must
	 * stay unique in the tree; renumbering one means updating every rule that points at it.
	 */
	private static final int ID_ERROR_INFO_LAYOUT = 2;
	private static final int ID_ERROR_EXT_INFO_LAYOUT = 3;
	private static final int ID_ADVICE_TITLE_LAYOUT = 4;
	private static final int ID_SOLUTION_1 = 5;
	private static final int ID_SOLUTION_ITEM1 = 6;
	private static final int ID_SOLUTION_ITEM1_DETAIL = 7;
	private static final int ID_SOLUTION_2 = 8;
	private static final int ID_DOWNLOAD_BUTTON = 9;
	private static final int ID_BACK = 10;

	/**
	 * Id 1 anchors the error heading, whose rule places it BELOW the title bar.
	 */
	private int ID_TITLE_BAR = 1;
	public static final int SIZE_SMALL_TEXT = 16;

	/**
	 * Stays 1.0 until onCreate replaces it. Every builder converts dp to pixels as (int) (dp *
	 * density); for example, 25 at density 2.0 gives 50 pixels, and 25 at 1.5 gives 37 because the
	 * cast truncates.
	 */
	private float density = 1.0f;

	public DownloadPage(Context context) {
		super(context);
	}

	public DownloadPage(Context context, int theme) {
		super(context, theme);
	}

	protected DownloadPage(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before any builder call, otherwise all margins, paddings and heights are
		// computed with the 1.0 default.
		this.density = getContext().getResources().getDisplayMetrics().density;
		// Stretches the dialog window to the full screen, so the light-gray root background covers
		// the whole display.
		super.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		// Screen position comes from the BELOW rules rather than from the order of addView calls.
		// The ids chain 1 → 2 → 3 → 4 → 5 → 8, and each section names the id of the section above
		// it.
		RelativeLayout rootLayoutView = newRootRelativeLayout();
		RelativeLayout titleLayout = newTitleBarLayout();
		attachTextViewToTitleBar(titleLayout);
		rootLayoutView.addView(titleLayout);
		rootLayoutView.addView(newErrorMentionView());
		rootLayoutView.addView(newErrorMentionExtInfoView());
		rootLayoutView.addView(newErrorMentionAdviceTitleView());
		LinearLayout solutionLayout = newSolutionLayout();
		rootLayoutView.addView(solutionLayout);
		rootLayoutView.addView(newDownloadLayout());

		setContentView(rootLayoutView);

		// findViewById finds views only once setContentView has installed the tree; if ID_BACK
		// were missing from the tree, the lookup would return null and setOnClickListener would
		// throw.
		View backBtn = findViewById(ID_BACK);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				DownloadPage.this.dismiss();
			}
		});

		View downloadBtn = findViewById(ID_DOWNLOAD_BUTTON);
		downloadBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The dialog stays open after the tap, because only the back view dismisses it.
				YouniHelper.getInstance(DownloadPage.this.getContext()).downloadYouni();
			}
		});
	}

	/**
	 * Returns a vertical panel under the advice title that holds a heading, a thin gray divider
	 * and a gray detail text. Its id (5) is the anchor for the download panel below it.
	 */
	private LinearLayout newSolutionLayout() {
		LinearLayout linearLayout = new LinearLayout(getContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, ID_ADVICE_TITLE_LAYOUT);
		linearLayout.setLayoutParams(params);

		linearLayout.setBackgroundDrawable(new ColorDrawable(COLOR_SOLUTION_WHITE_BG));
		linearLayout.setId(ID_SOLUTION_1);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		TextView itemView = new TextView(getContext());
		LinearLayout.LayoutParams itemViewParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		itemView.setLayoutParams(itemViewParams);
		// The 25dp left padding matches the divider's left margin and the advice title's left
		// margin, so all of them line up in one column.
		itemView.setPadding((int) (25 * this.density), (int) (10 * this.density), 0, (int) (18 * this.density));
		itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SIZE_SMALL_TEXT);
		itemView.setText("1 已安装Youni客户端");
		itemView.setTextColor(COLOR_TEXT_COLOR_BLACK);
		itemView.setId(ID_SOLUTION_ITEM1);

		View view = new View(getContext());
		// The divider's height is one dp, for example 3 pixels at density 3.0, so the line keeps
		// the same physical thickness on every screen.
		LinearLayout.LayoutParams dashParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				(int) (1 * this.density));
		dashParams.setMargins((int) (25 * this.density), 0, 0, 0);
		view.setLayoutParams(dashParams);
		view.setBackgroundDrawable(new ColorDrawable(COLOR_TEXT_COLOR_GRAY));

		TextView itemDetailView = new TextView(getContext());
		LinearLayout.LayoutParams itemDetailViewParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		itemDetailView.setLayoutParams(itemDetailViewParams);
		itemDetailView
				.setPadding((int) (25 * this.density), (int) (10 * this.density), 0, (int) (10 * this.density));
		itemDetailView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SIZE_SMALL_TEXT);
		// The newline splits the detail into two lines: one asks the user to check the network,
		// and one states that version 4.5 or higher is required.
		itemDetailView.setText("检查网络是否正常？\n版本过低？需为4.5以上版本");
		itemDetailView.setTextColor(COLOR_TEXT_COLOR_GRAY);
		itemDetailView.setId(ID_SOLUTION_ITEM1_DETAIL);

		linearLayout.addView(itemView);
		linearLayout.addView(view);
		linearLayout.addView(itemDetailView);

		return linearLayout;

	}

	/**
	 * 温馨提示 点击下载等
	 */
	private LinearLayout newDownloadLayout() {
		// The 15dp top margin opens a gap of root background between this panel and the solution
		// panel above it.
		LinearLayout linearLayout = new LinearLayout(getContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.setMargins(0, (int) (15 * this.density), 0, 0);
		params.addRule(RelativeLayout.BELOW, ID_SOLUTION_1);
		linearLayout.setLayoutParams(params);

		linearLayout.setBackgroundDrawable(new ColorDrawable(COLOR_SOLUTION_WHITE_BG));
		linearLayout.setId(ID_SOLUTION_2);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		TextView itemView = new TextView(getContext());
		LinearLayout.LayoutParams itemViewParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		itemView.setLayoutParams(itemViewParams);
		itemView.setPadding((int) (25 * this.density), (int) (10 * this.density), 0, (int) (15 * this.density));
		itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SIZE_SMALL_TEXT);
		itemView.setText("2 为本机安装Youni客户端");
		itemView.setTextColor(COLOR_TEXT_COLOR_BLACK);

		Button view = new Button(getContext());
		LinearLayout.LayoutParams dashParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		dashParams.setMargins((int) (25 * this.density), 0, (int) (25 * this.density), 10);
		// The button fills the width, and its 25dp side margins inset it to the same column as the
		// text above it.
		dashParams.gravity = Gravity.CENTER;
		view.setLayoutParams(dashParams);
		view.setBackgroundDrawable(new ColorDrawable(COLOR_TEXT_COLOR_ORANGE));
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, SIZE_SMALL_TEXT);
		view.setTextColor(COLOR_TEXT_WHITE);
		// This id is how onCreate finds the button to attach the download action.
		view.setId(ID_DOWNLOAD_BUTTON);
		view.setText("点击下载");

		linearLayout.addView(itemView);
		linearLayout.addView(view);

		return linearLayout;
	}

	/**
	 * Builds the red error heading with a fixed 30dp height, centered horizontally, 20dp below the
	 * title bar; its id (2) anchors the next line.
	 */
	private TextView newErrorMentionView() {
		TextView mentionView = new TextView(getContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				(int) (30 * this.density));
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.setMargins(0, (int) (20 * this.density), 0, 0);
		params.addRule(RelativeLayout.BELOW, ID_TITLE_BAR);
		mentionView.setLayoutParams(params);
		mentionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SIZE_SMALL_TEXT);
		mentionView.setText("出错啦!");
		mentionView.setTextColor(COLOR_TEXT_COLOR_RED);
		mentionView.setId(ID_ERROR_INFO_LAYOUT);
		return mentionView;
	}

	private TextView newErrorMentionExtInfoView() {
		TextView mentionExtInfoView = new TextView(getContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				(int) (30 * this.density));
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.setMargins(0, (int) (10 * this.density), 0, 0);
		params.addRule(RelativeLayout.BELOW, ID_ERROR_INFO_LAYOUT);
		mentionExtInfoView.setLayoutParams(params);
		mentionExtInfoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SIZE_SMALL_TEXT);
		mentionExtInfoView.setText("无法呼出当前手机的Youni客户端");
		mentionExtInfoView.setTextColor(COLOR_TEXT_COLOR_BLACK);
		mentionExtInfoView.setId(ID_ERROR_EXT_INFO_LAYOUT);
		return mentionExtInfoView;
	}

	/**
	 * Builds the gray prompt that introduces the solutions; the left rule and the 25dp margin put
	 * it in the same column as the panel text.
	 */
	private TextView newErrorMentionAdviceTitleView() {
		TextView adviceTitle = new TextView(getContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.setMargins((int) (25 * this.density), (int) (18 * this.density), 0, (int) (12 * this.density));
		params.addRule(RelativeLayout.BELOW, ID_ERROR_EXT_INFO_LAYOUT);

		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		adviceTitle.setLayoutParams(params);
		adviceTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, SIZE_SMALL_TEXT);
		adviceTitle.setText("你可以这么做:");
		adviceTitle.setTextColor(COLOR_TEXT_COLOR_GRAY);
		adviceTitle.setId(ID_ADVICE_TITLE_LAYOUT);
		return adviceTitle;
	}

	/**
	 * Each of the three views carries its own alignment rule: back on the left, title centered,
	 * attribution on the right.
	 */
	private void attachTextViewToTitleBar(RelativeLayout titleLayout) {
		TextView backView = getBackTextView();
		TextView titleTextView = getTitleTextView();
		TextView sdpTextView = getSdpTextView();
		titleLayout.addView(backView);
		titleLayout.addView(titleTextView);
		titleLayout.addView(sdpTextView);
	}

	private RelativeLayout newTitleBarLayout() {
		RelativeLayout titleLayout = new RelativeLayout(getContext());
		// The fixed 50dp height is also the vertical space that CENTER_VERTICAL centers the three
		// title texts within.
		titleLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, (int) (50 * this.density)));
		titleLayout.setId(this.ID_TITLE_BAR);
		titleLayout.setBackgroundDrawable(new ColorDrawable(COLOR_TITLE_BAR_BG));
		return titleLayout;
	}

	private RelativeLayout newRootRelativeLayout() {
		RelativeLayout rootLayoutView = new RelativeLayout(getContext());
		rootLayoutView.setBackgroundDrawable(new ColorDrawable(COLOR_TEXT_COLOR_GRAY_LIGHT));
		rootLayoutView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		return rootLayoutView;
	}

	/**
	 * Builds the back view; its ID_BACK id is what lets onCreate attach the dismiss handler to it.
	 */
	private TextView getBackTextView() {
		TextView backView = new TextView(getContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		params.setMargins((int) (15 * this.density), 0, 0, 0);
		backView.setLayoutParams(params);
		backView.setTextColor(COLOR_TEXT_WHITE);
		backView.setText("< 返回");
		backView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SIZE_SMALL_TEXT);
		backView.setId(ID_BACK);
		return backView;
	}

	/**
	 * Unlike the other views in the title bar, this one gets no id, because nothing looks it up.
	 */
	public TextView getTitleTextView() {
		TextView titleTextView = new TextView(getContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		params.setMargins(0, 0, (int) (15 * this.density), 0);
		titleTextView.setLayoutParams(params);
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SIZE_SMALL_TEXT);
		titleTextView.setText("Youni支付");
		titleTextView.setTextColor(COLOR_TEXT_WHITE);
		return titleTextView;
	}

	private TextView getSdpTextView() {
		TextView sdpTextView = new TextView(getContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		sdpTextView.setLayoutParams(params);
		// Setting the margin after setLayoutParams still takes effect, because the view holds this
		// same params object and has not been laid out yet.
		params.setMargins(0, 0, (int) (15 * this.density), 0);
		sdpTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SIZE_SMALL_TEXT);
		sdpTextView.setText("by盛付通");
		sdpTextView.setTextColor(COLOR_TEXT_WHITE);

		return sdpTextView;
	}
}
