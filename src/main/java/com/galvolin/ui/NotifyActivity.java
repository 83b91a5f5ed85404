/*
 * Shows server notices in a pager. The notices arrive as a JSON array string in the intent extra
 * "data", and each notice gets one NotifyStageFragment page and one dot indicator. A notice marked
 * report sends one ReportEventRequest the first time its page is shown, and the flag is then
 * cleared. The screen is cancelable only when every notice is. Closing a non-cancelable set
 * through the close button or the back key first asks the controller to exit the context, then
 * finishes.
 */
package com.galvolin.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.network.ReportEventRequest;
import com.galvolin.utils.Debug;
import com.galvolin.utils.TR;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifyActivity extends FragmentActivity {
	/**
	 * Sends the report without follow-up: both outcomes are only logged.
	 */
	static class ReportEventTask extends ReportEventRequest {
		public ReportEventTask(int id) {
			super(id);
		}

		@Override
		protected void onFailure(int status_code, String error_message) {
			Debug.i("reportEvent " + status_code);
		}

		@Override
		protected void onSuccess(JSONObject response) {
			Debug.i("reportEvent " + response.toString());
		}

	}

	/**
	 * Both cases finish the activity, and when a notice forbade cancelling, requestExitContext
	 * runs first.
	 */
	protected void closeNotify() {
		Debug.i("cancel??" + cancelable);
		if (!cancelable) {
			GalvolinController.getInstance().requestExitContext();
		}
		finish();
	}

	protected NoticePagerAdapter pagerAdapter;
	protected ViewPager viewPager;
	protected LinearLayout indicatorLayout;
	protected Button closeButton;
	private Notice[] notices;
	private NotifyStageFragment[] noticeFragments;
	private int currentPage = 0;
	private boolean cancelable = true;

	/**
	 * Clearing report before connecting means each notice reports at most once per activity
	 * instance, even if its page is selected again.
	 */
	protected void reportNotice(Notice notice) {
		if (notice.report) {
			notice.report = false;
			ReportEventTask task = new ReportEventTask(notice.id);
			task.connect();
		}
	}

	protected void loadNotices(String noticesText) {
		try {
			viewPager = (ViewPager) findViewById(TR.id.gg_vp);
			indicatorLayout = (LinearLayout) findViewById(TR.id.gg_indicator);
			closeButton = (Button) findViewById(TR.id.gg_btn_close);

			// Malformed JSON, missing views or no notice at all finish the activity.
			JSONArray data = new JSONArray(noticesText);
			if (data.length() == 0) {
				finish();
				return;
			}
			notices = new Notice[data.length()];
			noticeFragments = new NotifyStageFragment[data.length()];
			for (int i = 0; i < data.length(); ++i) {
				Notice notice = new Notice(data.getJSONObject(i));
				notices[i] = notice;
				noticeFragments[i] = new NotifyStageFragment(notice);
				// This ANDs the flags across all notices, so flags true, false, true make the
				// whole screen non-cancelable.
				cancelable &= notice.cancelable;

				View indicator = new View(this);
				indicator.setBackgroundResource(TR.drawable.gg_circle_indicator);
				indicator.setEnabled(false);
				// Indicators are 30x30 px dots spaced 10 px apart. All start disabled, and the
				// single enabled dot marks the current page.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(30, 30);
				if (i != 0) {
					params.leftMargin = 10;
				}
				indicatorLayout.addView(indicator, params);
			}
		} catch (Exception e) {
			Debug.w(e);
			finish();
			return;
		}
		pagerAdapter = new NoticePagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		currentPage = 0;
		// The first dot is enabled to match page 0, which is shown first.
		indicatorLayout.getChildAt(currentPage).setEnabled(true);

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeNotify();
			}
		});

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Moves the enabled dot as the pager scrolls. Position is the leftmost visible
				// page, so during a drag toward the right the dot stays on the page being left.
				indicatorLayout.getChildAt(currentPage).setEnabled(false);
				indicatorLayout.getChildAt(position).setEnabled(true);
				currentPage = position;
			}

			@Override
			public void onPageSelected(int position) {
				Debug.d("onPageSelected " + position + " r = " + notices[position].report);
				reportNotice(notices[position]);
			}
		});
		viewPager.setCurrentItem(0);
		// Page 0 is reported directly because selecting the item that is already current need not
		// fire onPageSelected.
		reportNotice(notices[0]);
	}

	@Override
	public void onBackPressed() {
		// closeNotify already calls finish, and super still runs its own back handling afterwards.
		closeNotify();
		super.onBackPressed();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	@JavascriptInterface
	protected void onCreate(Bundle savedInstanceState) {
		// The notices are built again from the intent below, so the pages of an earlier instance,
		// whose notice is not saved, are not restored.
		super.onCreate(null);

		setRequestedOrientation(GalvolinController.getInstance().getScreenOrientation());
		setContentView(TR.layout.gg_notify_activity);
		// The extra holds the notices JSON array text.
		String noticesJson = getIntent().getStringExtra("data");
		loadNotices(noticesJson);
	}

	@Override
	protected void onDestroy() {
		Debug.i("Notify Activity onDestroy" + cancelable);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public class Notice {
		/**
		 * Fields are read in order, so a missing or mistyped key stops the reads there. That field
		 * and every field after it keep the defaults declared below.
		 */
		public Notice(JSONObject data) {
			try {
				id = data.getInt("id");
				subject = data.getString("subject");
				content = data.getString("content");
				url = data.getString("url");
				report = data.getBoolean("report");
				cancelable = data.getBoolean("cancelable");
				action = data.getString("action");
				buttonName = data.getString("btn_name");
			} catch (JSONException e) {
				Debug.w(e);
			}
		}
		public int id = 0;
		public String subject = "";
		public String content = "";
		public String url = "";
		public boolean report = false;
		public boolean cancelable = true;
		public String action = "";
		public String buttonName = "";
	}

	public class NoticePagerAdapter extends FragmentPagerAdapter {

		public NoticePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// The count and the pages come straight from the arrays filled in loadNotices, so the
			// adapter must be set only after those arrays are built.
			return noticeFragments.length;
		}

		@Override
		public Fragment getItem(int position) {
			return noticeFragments[position];
		}

	}
}
