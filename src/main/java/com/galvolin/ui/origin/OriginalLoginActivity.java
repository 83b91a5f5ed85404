/*
 * Hosts the login flow's stages as fragments in one container; onCreate makes one instance of each
 * stage and shows the login stage. Every stage change goes through switchStage, which moves to the
 * main thread first. After the first stage, each change disables taps, hides the keyboard, resets
 * the old stage, rotates the container out in 3D, swaps the fragment when that ends, then rotates
 * the new stage in. The back key is passed to the current stage's onVerifyHook, which decides
 * where that stage leads.
 */
package com.galvolin.ui.origin;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;

import com.galvolin.ui.LoginActivity;
import com.galvolin.ui.animation.Rotate3dAnimation;
import com.galvolin.utils.Debug;
import com.galvolin.utils.TR;

public class OriginalLoginActivity extends  LoginActivity{

	/**
	 * The one view that both holds the stage fragments and is animated during a switch.
	 */
	protected View stageContainer;
	
	protected LoginStage loginStage;
	protected RegisterByPhoneNumberStage registerByPhoneStage;
	protected CheckPhoneNumberExistStage checkPhoneStage;
	protected RestorePasswordStage restorePasswordStage;
	protected VerificationCodeStage verificationCodeStage;
	protected RegisterStage registerStage;
	
	/**
	 * Null until the first stage is added; used to skip animation the first time and to ignore a
	 * switch to the stage already shown.
	 */
	protected LoginBaseFragment currentStage;
	
	/**
	 * Posted so the shake runs on the UI thread after pending layout.
	 */
	public void shakeStageContainer(){
		stageContainer.post(new Runnable() {
			public void run() {
				Animation shakeAnimation = AnimationUtils.loadAnimation(OriginalLoginActivity.this, TR.anim.tivic_shake);
				stageContainer.startAnimation(shakeAnimation );
			}
		});
	}
	
	protected void showRestorePasswordStage(Bundle args){
		switchStage(restorePasswordStage, true,args);
	}
	
	/**
	 * Recurses into child groups and sets clickability only on leaf views; groups themselves are
	 * left as they are.
	 */
	protected void setChildrenClickable(ViewGroup parent,boolean clickable){
		for(int i = parent.getChildCount()-1; i>=0; i--){
			View v = parent.getChildAt(i);
			if(v instanceof ViewGroup ){
				setChildrenClickable((ViewGroup)v, clickable);
			}else{
				v.setClickable(clickable);
			}
		}
	}
	
	
	protected void showStage(LoginBaseFragment stage,boolean forward){
		switchStage(stage, forward, null);
	}
	
	protected void switchStage(final LoginBaseFragment stage,final boolean forward,final Bundle args){
		// Re-entering with the same arguments keeps all fragment and view work on the main thread.
		if(Looper.myLooper() != Looper.getMainLooper()){//request callbacks arrive on the network thread
			runOnUiThread(new Runnable() {
				public void run() {
					switchStage(stage, forward, args);
				}
			});
			return;
		}
		// A null stage or the one already current is ignored, so repeated taps do not restart a
		// switch.
		if(stage != null&& stage != currentStage){
				
			if(currentStage != null ){//when has more than one fragment,the first fragment should not have animation
				setChildrenClickable((ViewGroup)stageContainer, false);//disable clickable
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if(imm != null){
					Debug.d("OriginalLoginActivity","Hide IMM");
					imm.hideSoftInputFromWindow(stageContainer.getWindowToken(), 0);
				}
				// Posted so width and height are read after layout; the pivot is half of each,
				// e.g. a 720 by 1280 container turns about 360, 640.
				stageContainer.post(new Runnable() {
						public void run() {
							// The old stage is reset before it turns away, so it is clean if shown
							// again.
							currentStage.onResetHook();
							final float centerX = stageContainer.getWidth() / (float)2;//容器宽度的一半
					        final float centerY = stageContainer.getHeight() / (float)2;//容器高度的一半
							
					        /**
					         * 构建3D旋转动画对象,实现控件的第一个旋转
					         */
					        final Rotate3dAnimation rotation =
					           new Rotate3dAnimation(centerX,centerY,forward?Rotate3dAnimation.FORWARD_OUT:Rotate3dAnimation.BACKWARD_OUT);
					        rotation.setFillEnabled(true);
					        // Fill-after holds the turned-away pose, keeping the old stage hidden
					        // until the fragment is replaced.
					        rotation.setFillAfter(true);
					        rotation.setInterpolator(new AccelerateInterpolator());
					        
					        //为动画设置一个监听器
					        rotation.setAnimationListener(new Animation.AnimationListener() {
								public void onAnimationStart(Animation animation){}
								public void onAnimationRepeat(Animation animation){}
								//动画结束时开始新的动画
								public void onAnimationEnd(Animation animation){
									if(args != null){
										stage.setArguments(args);
									}
									// commitAllowingStateLoss lets the swap go ahead even after
									// the activity state has been saved, where a plain commit
									// would throw.
									fragmentManager.beginTransaction().replace(TR.id.gg_stage_container, stage).commitAllowingStateLoss();
									// currentStage changes only when the out-rotation ends, so
									// until then a new switch still compares against the old
									// stage.
									currentStage = stage;
									float centerX = stageContainer.getWidth() / (float)2;//容器宽度的一半
									float centerY = stageContainer.getHeight() / (float)2;//容器高度的一半
									// 尚未布局时通过测量获取尺寸
									if(centerX == 0||centerY ==0 ){
										// A spec of 0 is UNSPECIFIED with size 0, so the container
										// reports its natural size for the pivot.
										stageContainer.measure(0, 0);
										centerX = stageContainer.getMeasuredWidth()/(float)2;
										centerY = stageContainer.getMeasuredHeight()/(float)2;
									}
									                        
				                    Rotate3dAnimation rotation =
				                    	new Rotate3dAnimation(centerX,centerY,forward?Rotate3dAnimation.FORWARD_IN:Rotate3dAnimation.BACKWARD_IN);
				                    rotation.setInterpolator(new DecelerateInterpolator());
				                    rotation.setFillEnabled(true);
				                    rotation.setFillAfter(true);

				                    rotation.setAnimationListener(new Animation.AnimationListener() {
										
										@Override
										public void onAnimationStart(Animation animation) {
											
										}
										
										@Override
										public void onAnimationRepeat(Animation animation) {
											
										}
										
										@Override
										public void onAnimationEnd(Animation animation) {
										}
									});
				                    /**
				                     * 启动第二个动画
				                     */
				                    stageContainer.startAnimation(rotation);
								}
							});//监听器实现结束

				          //启动第一个动画
				          stageContainer.startAnimation(rotation);
				          
						}
					});//stageContainer.post end
			}else{//currentStage == null ,no animation
				// The first stage is added rather than replaced and shown without animation.
				currentStage = stage;
				fragmentManager.beginTransaction().add(TR.id.gg_stage_container, stage).commitAllowingStateLoss();
				stage.setUserVisibleHint(true);
			}
			
		}//new stage != current stage
	}
	
	protected void showCheckPhoneStage(){
		showStage(checkPhoneStage, true);
	}
	
	protected void showVerificationCodeStage(Bundle args){
		switchStage(verificationCodeStage, true,args);
	}
	protected void showLoginStage(){
		showStage(loginStage, true);
	}
	protected void showRegisterByPhoneStage(){
		showStage(registerByPhoneStage, true);
	}
	protected void showRegisterStage(){
		showStage(registerStage, true);
	}
	@Override
	public void onBackPressed() {
		if(currentStage != null){
			currentStage.onVerifyHook();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only logged; all stages are made fresh below whether or not state was saved.
		if(savedInstanceState != null){
			Debug.i("OriginalLoginActivity", "savedInstanceState is no null");
		}
		setContentView(TR.layout.gg_stage_layout);
		
		stageContainer = findViewById(TR.id.gg_stage_container);
		loginStage = new LoginStage();
		registerByPhoneStage = new RegisterByPhoneNumberStage(); 
		registerStage = new RegisterStage();
		checkPhoneStage = new CheckPhoneNumberExistStage();
		restorePasswordStage = new RestorePasswordStage();
		verificationCodeStage = new VerificationCodeStage();
		
		showLoginStage();
	}
}
