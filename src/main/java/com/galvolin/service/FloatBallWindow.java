/*
 * Shows a draggable floating ball over the active activity as a PopupWindow, with a badge showing
 * the controller's update count and a menu popup (FloatPopupItem) that a tap opens or closes. The
 * touch interceptor moves the ball with the finger. On release it snaps the ball to the nearer
 * side edge, saves that position in shared preferences, and toggles the menu if the finger stayed
 * within the touch slop. Each release also queues a message that, five seconds later, closes the
 * menu and shrinks the ball to half size against its edge. One shared instance lives in a static
 * field: getInstance creates it lazily from the controller's active context, and show replaces it
 * with a new one placed from the saved or controller-supplied position.
 */
package com.galvolin.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.DensityUtil;
import com.galvolin.utils.TR;

@SuppressLint("HandlerLeak")
public class FloatBallWindow extends PopupWindow {

	// 浮标大小
	private int size = DensityUtil.dp2px(40);
	// 屏幕宽高
	private int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
	/**
	 * Full display size from system resources rather than the activity window; used to pick the
	 * snap side and to clamp vertical dragging.
	 */
	private int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
	/**
	 * Last persisted position; show treats X and Y both zero as nothing saved.
	 */
	private int savedX;
	private int savedY;
	// 触发拖动的临界值
	private int touchSlop;
	// 菜单是否正在显示
	private boolean menuShowing = false;
	//是否在左边
	private boolean onLeft = true;

	//浮标浮动处理
	private Handler handler;
	/**
	 * The pending collapse message; its what is 0 so removeMessages(0) cancels it.
	 */
	private Message message;
	// 小圆点在屏幕上的坐标
	private float windowX;
	/**
	 * Top-left corner where the ball was snapped on the last release; showMenu anchors the menu
	 * from these.
	 */
	private float windowY;
	// 按下时的屏幕坐标
	private float downRawX;
	/**
	 * Kept from ACTION_DOWN so ACTION_UP can measure how far the finger travelled.
	 */
	private float downRawY;
	// 决定小圆点应该放在靠近屏幕左侧还是右侧
	private float touchRawX;
	/**
	 * Refreshed on every event, so at ACTION_UP they hold the release point.
	 */
	private float touchRawY;

	private Activity activity;
	private FloatPopupItem menuPopup;
	FrameLayout.LayoutParams   params =null;
	private LinearLayout rootLayout = null;
	TextView badgeView = null ;
	private SharedPreferences prefs ;
	private static FloatBallWindow instance;

	public FloatBallWindow(Context context){
		this.activity = (Activity) context;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		menuPopup = new FloatPopupItem(context);

		// Closes any open menu before collapsing the ball, so the menu is not left floating beside
		// a shrunken ball.
		handler= new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);					
				if(menuShowing){
					hideMenu();
					menuShowing = false;
				}
				placeAt(msg.arg1,msg.arg2);
			}
		};
		message = handler.obtainMessage();
		message.what = 0;

		rootLayout = (LinearLayout) LayoutInflater.from(context).inflate(
				TR.layout.gg_float_layout, null);
		rootLayout.setMinimumWidth(size);
		rootLayout.setMinimumHeight(size);
		badgeView = (TextView) rootLayout.findViewById(TR.id.gg_tv_num_text);
		params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		// A count of 0 hides the badge; 150 shows "99+"; 42 shows "42".
		if (GalvolinController.getInstance().getUpdateBadgeViewCount() == 0) {
			badgeView.setVisibility(View.GONE);
		} else {
			if (GalvolinController.getInstance().getUpdateBadgeViewCount() >= 99) {
				badgeView.setText("99+");
			} else {
				badgeView.setText(""+ GalvolinController.getInstance().getUpdateBadgeViewCount());
			}
			badgeView.setVisibility(View.VISIBLE);
		}	
		// The badge goes on the side facing away from the saved edge: with a 1080 px wide screen,
		// a savedX of 0 is under 540, so the gravity is RIGHT.
		prefs=context.getSharedPreferences("SEVENGA_COORDONATES", Context.MODE_PRIVATE);
		savedX=prefs.getInt("X_COORDONATES", 0);
		if(savedX<(screenWidth/2)){
			params.gravity=Gravity.RIGHT;
		}else{
			params.gravity=Gravity.LEFT;
		}
		badgeView.setLayoutParams(params);
		setContentView(rootLayout);
		this.setWidth(size);
		this.setHeight(size);
		// Not focusable, so key input stays with the activity underneath.
		this.setFocusable(false);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// 设置点击窗口外边窗口消失
		setOutsideTouchable(true);
		// 设置触摸事件
		setTouchInterceptor(new View.OnTouchListener(){
			@SuppressWarnings("static-access")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				touchRawX = event.getRawX();
				touchRawY = event.getRawY();
				// Any touch brings back a badge that placeAt hid, as long as the count is
				// positive.
				if(GalvolinController.getInstance().getUpdateBadgeViewCount()>0){
					badgeView.setVisibility(View.VISIBLE);
				}
				// 处理各种事件消息
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downRawX = event.getRawX();
					downRawY = event.getRawY();
					break;
				case MotionEvent.ACTION_UP:
					// Example: with a screen 1080 px wide and a 120 px ball, a release at x=700
					// snaps right, giving windowX=960 and windowY = rawY - 60, which centres the
					// ball on the finger.
					if (touchRawX < screenWidth / 2) {
						onLeft=true;
						windowX = 0;
						windowY = event.getRawY() - size / 2;
			 			params.gravity=Gravity.RIGHT;
					} else {
						onLeft=false;
						windowX = screenWidth - size;
						windowY = event.getRawY() - size / 2;
					    params.gravity=Gravity.LEFT;
					}
					badgeView.setLayoutParams(params);
					// Saved with a blocking commit before the ball moves, so show can restore this
					// spot later.
					prefs = context.getSharedPreferences("SEVENGA_COORDONATES", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("X_COORDONATES",(int)windowX);
					editor.putInt("Y_COORDONATES",(int)windowY);
					editor.commit();
					update((int) windowX, (int) windowY);
					// The gesture counts as a tap only if both displacements are under touchSlop;
					// a longer drag only repositions the ball.
					float dx = downRawX - touchRawX;
					float dy = downRawY - touchRawY;												
					if (Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
						if(!menuShowing){
							showMenu();
						}else{
							hideMenu();
						}
						menuShowing=!menuShowing;
					}
					// Cancels the previous release's pending collapse, so only the latest
					// release's five-second timer is active.
					handler.removeMessages(0);
					message= handler.obtainMessage();
					message.what=0;
					message.arg1=(int)windowX;					
					message.arg2=(int)windowY;						
					handler.sendMessageDelayed(message, 5000);
					break;
				case MotionEvent.ACTION_MOVE:
					// Keeps the ball fully on screen vertically; x follows the finger without
					// limits.
					if (touchRawY < size / 2) {
					    // y 触到最上截
						update((int) event.getRawX() - size / 2, 0);
					} else if (touchRawY > screenHeight - size / 2) {
						//y 触到最下
						update((int) event.getRawX() - size / 2, screenHeight - size);
					} else {
						//拖着到处跑
						update((int) event.getRawX() - size / 2, (int) event.getRawY() - size / 2);
						
					}					
					// Dragging closes an open menu and flips the flag, so the next tap opens it
					// again.
					if(menuPopup.isShowing()){
						menuPopup.dismiss();
						menuShowing=!menuShowing;
					}
					break;
				}
					return true;
				}
			});
		}

	/**
	 * The cast needs the controller's active context to be an Activity.
	 */
	public static FloatBallWindow getInstance() {
		if (instance == null) {
			instance = new FloatBallWindow((Activity)GalvolinController.getInstance().getActiveContext());
		}
		return instance;
	}
	    //浮标定位
	private void placeAt(int x,int y){
		// Collapses the ball to half size. On the right edge x is moved by size/2 so the ball
		// still touches the edge: 960 becomes 1020, and 1020 plus a 60 px width ends at 1080.
		badgeView.setVisibility(View.GONE);


		if(onLeft){
			update(x,y,size/2,size/2);
		}else{
			update(x+size/2,y,size/2,size/2);
		}
	}

	/**
	 * Acts only when the shared instance is not showing. It builds a fresh menu and a fresh
	 * instance from the current active context, so a changed activity is picked up.
	 */
	public void show() {
        if(!instance.isShowing()){
        	menuPopup = new FloatPopupItem((Activity)GalvolinController.getInstance().getActiveContext());
    		try {
				prefs=((Activity)GalvolinController.getInstance().getActiveContext()).getSharedPreferences("SEVENGA_COORDONATES", Context.MODE_PRIVATE);
	    		savedX=prefs.getInt("X_COORDONATES", 0);
				savedY=prefs.getInt("Y_COORDONATES", 0);
				// With no saved position, placement comes from the controller. A null getShowLeft
				// gives (0, 600). true gives the left edge at showY, with a negative showY
				// replaced by 0. false gives x=screenWidth, with a showY beyond the screen height
				// replaced by screenHeight. A left snap at y 0 also saves (0, 0), so it lands here
				// too.
				if((savedX==0)&&(savedY==0)){
					instance = new FloatBallWindow((Activity)GalvolinController.getInstance().getActiveContext());
					if (GalvolinController.getInstance().getShowLeft() == null) {
						instance.showAtLocation((((Activity) GalvolinController.getInstance().getActiveContext()).getWindow()).getDecorView(), Gravity.NO_GRAVITY, 0, 600);
					} else {
						if (GalvolinController.getInstance().getShowLeft()) {
							if (GalvolinController.getInstance().getShowY() < 0) {
								instance.showAtLocation((((Activity) GalvolinController.getInstance().getActiveContext()).getWindow()).getDecorView(),Gravity.NO_GRAVITY, 0,0);
							} else {
								instance.showAtLocation((((Activity) GalvolinController.getInstance().getActiveContext()).getWindow()).getDecorView(),Gravity.NO_GRAVITY, 0,GalvolinController.getInstance().getShowY());
							}
						} else if (GalvolinController.getInstance().getShowLeft()) {
						} else {
							if (GalvolinController.getInstance().getShowY() > screenHeight) {
								instance.showAtLocation((((Activity) GalvolinController.getInstance().getActiveContext()).getWindow()).getDecorView(),Gravity.NO_GRAVITY,screenWidth, screenHeight);
							} else {
								instance.showAtLocation((((Activity) GalvolinController.getInstance().getActiveContext()).getWindow()).getDecorView(),Gravity.NO_GRAVITY, screenWidth,
										GalvolinController.getInstance().getShowY());
							}
						}
					}
				}
				else{
					// A saved position is reused as is; a left snap always saves x as 0.
					instance = new FloatBallWindow((Activity) GalvolinController.getInstance().getActiveContext());
					instance.showAtLocation((((Activity) GalvolinController.getInstance().getActiveContext()).getWindow()).getDecorView(),
							Gravity.NO_GRAVITY,savedX,savedY);
				}
			} catch (Exception e) {
			}
        }
	}

	/**
	 * Only dismisses the windows; the static instance and handler are kept, so show can bring them
	 * back.
	 */
	public void hideAll() {
		if (instance != null) {
			instance.dismiss();
		}
		if (menuPopup != null) {
			menuPopup.dismiss();
		}
	}
	/**
	 * The pending collapse is removed before the handler reference is dropped. Clearing instance
	 * makes the next getInstance build a new window.
	 */
	public  void destroy(){
		handler.removeMessages(0);
    	message=null;
    	handler=null;
		dismiss();
        instance=null;
		hideMenu();
		menuPopup=null;
	}

	public void hideMenu(){
		if(menuPopup!=null){
			menuPopup.dismiss();
		}
	}

	/**
	 * The static useRtlBackground flag is set before each construction because FloatPopupItem
	 * reads it in its constructor. On the left the menu starts at the ball's centre. On the right
	 * it ends there, using the width measured at the end of that constructor.
	 */
	public void showMenu(){
		badgeView.setVisibility(View.GONE);
		if(onLeft){
			FloatPopupItem.useRtlBackground=false;
			menuPopup=new FloatPopupItem(activity);
			menuPopup.showAtLocation((activity.getWindow()).getDecorView(), Gravity.NO_GRAVITY, (int)(windowX+size/2), (int)windowY);
		}else{
			FloatPopupItem.useRtlBackground=true;
			menuPopup=new FloatPopupItem(activity);
			menuPopup.showAtLocation((activity.getWindow()).getDecorView(), Gravity.NO_GRAVITY, (int)(windowX-menuPopup.getContentView().getMeasuredWidth()+size*0.5), (int)windowY);
		}
	}
	
	/**
	 * Every move restores the full size, undoing placeAt's half-size collapse.
	 */
	@Override
	public void update(int x, int y){
		update(x,y,size,size);
	}

	@Override
	public void update(int x, int y,int w,int h){
		super.update(x, y, w, h);
	}
}
