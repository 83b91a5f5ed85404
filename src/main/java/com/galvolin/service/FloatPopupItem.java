/*
 * Menu popup shown beside the floating ball, with user-centre and logout entries. The constructor
 * inflates the layout and chooses the background from a static flag. Only when a user is logged in
 * does it wire the entries: one opens a web activity with the user id, token and screen
 * orientation, the other dispatches AccountEvent(2). Both then dismiss the shared ball and this
 * popup. Measuring the content at the end lets callers read its natural width before showing it.
 */
package com.galvolin.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.event.AccountEvent;
import com.galvolin.ui.user.OriginalUserCenterWebActivity;
import com.galvolin.utils.Debug;
import com.galvolin.utils.DensityUtil;
import com.galvolin.utils.TR;

public class FloatPopupItem extends PopupWindow {

	TextView logoutView;
	TextView userCenterView;

	/**
	 * Read only in the constructor, so it must be set before each new FloatPopupItem.
	 */
	public static boolean useRtlBackground = false;

	@SuppressWarnings("deprecation")
	public FloatPopupItem(Context context) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(TR.layout.gg_float_layout_item, null);
		if (useRtlBackground) {
			layout.setBackgroundResource(TR.drawable.gg_icon_float_background_rl);
		}
		setContentView(layout);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(DensityUtil.dp2px(40));
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
		// With no active user the constructor returns early, so the entries have no listeners and
		// the content is left unmeasured.
		if(GalvolinController.getInstance().getUserSession().getActiveUser()==null){
			return;
		}
		// Captured at construction, so a later change of user needs a new popup.
		final String userId = GalvolinController.getInstance().getUserSession().getActiveUser().getUserId();
		final String token = GalvolinController.getInstance().getUserSession().getActiveUser().getToken();
	    userCenterView = (TextView) layout.findViewById(TR.id.gg_tx_float_user_center);
		userCenterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,OriginalUserCenterWebActivity.class);
				// NEW_TASK lets the start succeed when the given context is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("screen_orientation", GalvolinController.getInstance().getScreenOrientation());
				intent.putExtra("userId", userId);
				intent.putExtra("loginToken", token);
				context.startActivity(intent);
				// getInstance may create the shared ball if it was destroyed, and then dismisses
				// it.
				FloatBallWindow.getInstance().dismiss();
				FloatPopupItem.this.dismiss();
			}
		});
		logoutView = (TextView) layout.findViewById(TR.id.gg_tx_float_logout);
		logoutView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					GalvolinController.getInstance().getEventManager().dispatchEvent(new AccountEvent(2));
					FloatBallWindow.getInstance().dismiss();
					FloatPopupItem.this.dismiss();
				} catch (Exception e) {
					Debug.w("FloatPopupItem","FloatPopupItem account ahange Failure ");
					Debug.w(e);
				}
			}
		});
		// measure(0,0) uses UNSPECIFIED in both dimensions, giving the wrap-content width that
		// showMenu uses for right-side placement.
		getContentView().measure(0,0);
	}
}
