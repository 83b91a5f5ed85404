/*
 * Shows an editable preview of a pending share request and hands it to a platform from the
 * third-party platform manager. onCreate takes the request left in
 * ShareManager.ShareRequest.PendingHolder and fills the message, app name, description, caption
 * and optional picture. The share button sends the edited request to the platform named by the
 * platform_name extra. Back and a missing request both dispatch a ShareEvent with code 4 and
 * close.
 */
package com.galvolin.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.event.ShareEvent;
import com.galvolin.manager.ShareManager;
import com.galvolin.utils.Debug;
import com.galvolin.utils.TR;

/**
 * 分享页面
 */
public class ShareActivity extends Activity {

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Debug.i("ShareActivity", "onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);
	}

	@Override
	public void onBackPressed() {
		GalvolinController.getInstance().getEventManager().dispatchEvent(new ShareEvent(4, null));
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(GalvolinController.getInstance().getScreenOrientation());
		setContentView(TR.layout.gg_origin_share_view);

		Intent intent = getIntent();

		// 取出待分享的请求并清空
		final ShareManager.ShareRequest request = ShareManager.ShareRequest.PendingHolder.request;
		// The pending request must be set before this activity starts. It is read once and
		// cleared, so a second onCreate finds null and closes as Back does.
		ShareManager.ShareRequest.PendingHolder.request = null;
		if (request == null) {
			// Returning right after means the code below never dereferences the null request.
			onBackPressed();
			return;
		}
		final String platformName = intent.getStringExtra("platform_name");

		final EditText messageEdit = (EditText) findViewById(TR.id.gg_et_share);

		messageEdit.setText(request.getMessage());

		TextView tv_appname = (TextView) findViewById(TR.id.gg_tv_share_appname);
		tv_appname.setText(request.getAppName());

		TextView tv_description = (TextView) findViewById(TR.id.gg_tv_share_description);
		tv_description.setText(request.getDescription());

		TextView tv_caption = (TextView) findViewById(TR.id.gg_tv_share_caption);
		tv_caption.setText(request.getCaption());

		findViewById(TR.id.gg_tv_sharebtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The edited text replaces the request's message before it is sent, and the
				// activity finishes right after handing it over.
				request.setMessage(messageEdit.getText().toString());
				GalvolinController.getInstance().getThirdPlatformManager().getPlatform(platformName).requestShare(request);
				finish();
			}
		});

		// A request without a picture hides the image view with GONE, so it takes no layout space.
		if (request.getPictureSource() != null) {
			ImageView imageView = (ImageView) findViewById(TR.id.gg_iv_share_image);
			imageView.setImageBitmap(request.getPictureSource());
		} else {
			View view = findViewById(TR.id.gg_iv_share_image);
			view.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Debug.i("ShareActivity", "onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Debug.i("ShareActivity", "onStop");
	}

}
