/*
 * Connects the Baidu game SDK to the Galvolin platform, so that the engine's login, payment,
 * account-change and exit requests reach the SDK and its results flow back to the engine. The
 * constructor configures and starts the SDK, registers account and session listeners, and forwards
 * activity resume and pause events. Login runs in two stages: an SDK login on the main thread,
 * then a server token exchange that also shows the floating view. Payment also runs in two stages:
 * a server order is created first, and only its returned rate and id drive the SDK pay call. The
 * field isInit is shared between the init callback and login, which waits on it.
 */
package com.galvolin.engine.sdkproxy;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.baidu.gamesdk.OnGameExitListener;
import com.baidu.platformsdk.PayOrderInfo;
import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.engine.GalvolinRunConfig;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.engine.manager.AbstractPaymentManager;
import com.galvolin.engine.manager.AbstractToolBarManager;
import com.galvolin.engine.manager.AbstractUserManager;
import com.galvolin.event.Handle;
import com.galvolin.event.UserLoginEvent;
import com.galvolin.event.exevent.ActivityPauseEvent;
import com.galvolin.event.exevent.ActivityResumeEvent;
import com.galvolin.event.handler.EventHandler;
import com.galvolin.manager.PaymentManager;
import com.galvolin.network.CreateOrderRequest;
import com.galvolin.network.TPLoginRequest;
import com.galvolin.utils.Debug;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter that plugs the Baidu game SDK into the Galvolin platform: SDK init in the constructor,
 * login and pay through the inner managers, exit through the SDK exit dialog.
 */
public class BAIDUPlatformProxy extends GalvolinPlatform {
	/**
	 * Read from the "baiduversion" extra attribute and sent to the server as "tp_version" on every
	 * login.
	 */
	private String version;
	/**
	 * Set to 1 only by a successful init callback; while it is 0, doLogin posts a task that does
	 * nothing.
	 */
	private int isInit;

	/**
	 * Order matters: the SDK settings are built before init, and the listeners below cast
	 * toolbarManager, which createManager assigns.
	 */
	public BAIDUPlatformProxy(final GalvolinRunConfig config, final PlatformInitCompleteCallback callback) {
		super(config, callback);
		// Landscape maps to the SDK's landscape; any other value is portrait.
		BDGameSDKSetting.Orientation orientation = config.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? 
				BDGameSDKSetting.Orientation.LANDSCAPE : BDGameSDKSetting.Orientation.PORTRAIT;
		BDGameSDKSetting mBDGameSDKSetting = new BDGameSDKSetting();
		// Integer.parseInt throws NumberFormatException if "baiduAppId" is absent or not a plain
		// integer, which aborts construction before init.
		mBDGameSDKSetting.setAppID(Integer.parseInt(config.getExtraAttribute("baiduAppId")));
		mBDGameSDKSetting.setAppKey(config.getExtraAttribute("baiduAppKey"));
		mBDGameSDKSetting.setDomain(BDGameSDKSetting.Domain.RELEASE);
		mBDGameSDKSetting.setOrientation(orientation);
		version = config.getExtraAttribute("baiduversion");
		// Only resultCode 0 counts as success; -10 and every other code report INIT_FAILED the
		// same way and leave isInit at 0.
		BDGameSDK.init(((Activity) config.getContext()), mBDGameSDKSetting, new IResponse<Void>() {
	        public void onResponse(int resultCode, String resultDesc, Void extraData) {  
	            Debug.i("baidutest","baidu init callback resultCode = " + resultCode);
	            switch (resultCode) {
				case -10: {

					callback.onPlatformInitComplete(PlatformInitCompleteCallback.INIT_FAILED);
				}
					break;
				case 0: {
					// The announcement is requested before success is reported, so it is already
					// under way when the engine continues.
					BDGameSDK.getAnnouncementInfo(((Activity) config.getContext()));
					isInit = 1;
					
					callback.onPlatformInitComplete(PlatformInitCompleteCallback.SUCCESS);
					Debug.i("baidutest","baidu init success callback");
				}				
					break;
				default: {
					callback.onPlatformInitComplete(PlatformInitCompleteCallback.INIT_FAILED);
				}
					break;
				}  
	        }
	    });
		// Only resultCode 0 passes the account change on to the toolbar manager; other codes are
		// just logged.
		BDGameSDK.setSuspendWindowChangeAccountListener(((Activity) config.getContext()), new IResponse<Void>() {
	        public void onResponse(int resultCode, String resultDesc, Void extraData) {
	            Debug.i("baidu","baidu switch account callback resultCode = " + resultCode);
	            if (resultCode == 0) {
	            	((ToolBarManagerProxy)(toolbarManager)).notifyAccountChange();
	            }
	        }
	    });
	    
	    // An invalid session is handled like an account switch, again only when resultCode is 0.
	    BDGameSDK.setSessionInvalidListener( new IResponse<Void>() {  
	        public void onResponse(int resultCode, String resultDesc, Void extraData) {  
	            Debug.i("baidu","baidu session invalid callback resultCode = " + resultCode);    
	            if (resultCode == 0) {
	        		((ToolBarManagerProxy)(toolbarManager)).notifyAccountChange();
	            }
	        }  
	    });
	    
		// Passes the host activity's resume and pause events to the SDK's own lifecycle calls,
		// using the context captured from config.
		GalvolinController.getInstance().getEventManager().registerEventHandler(new EventHandler() {
			@Handle(ActivityResumeEvent.class)
			private void onActivityResume(ActivityResumeEvent event) {
				BDGameSDK.onResume(((Activity) config.getContext()));
				Debug.i("baidu","baidu onResume");
			}
			@Handle(ActivityPauseEvent.class)
			private void onActivityPause(ActivityPauseEvent event) {
				BDGameSDK.onPause(((Activity) config.getContext()));
				Debug.i("baidu","baidu onPause");
			}
			
		});
	}

	@Override
	protected void createManager() {
		userManager = new UserManagerProxy();
		paymentManager = new PaymentManagerProxy();
		toolbarManager = new ToolBarManagerProxy();
	}

	private class UserManagerProxy extends AbstractUserManager {
		@Override
		protected void doLogin() {
			Debug.i("baidutest"," doLogin");
			// The SDK login runs on the main thread, so doLogin returns before any result arrives.
			GalvolinController.getInstance().post2MainThread(new Runnable() {
				@Override
				public void run() {
					if (isInit == 1) {
						Debug.i("baidutest", "baidu login ");
						BDGameSDK.login(UserManagerProxy.this.getActivityContext(), new IResponse<Void>() {
					        public void onResponse(int resultCode, String resultDesc, Void extraData) {  
					        	Debug.i("baidutest","baidu login callback resultCode = " + resultCode);
					            // 0 hands the SDK token and uid on to the server; -20 is a cancel;
					            // -21 and every other code dispatch a UserLoginEvent of type 3
					            // carrying the code as a string.
					            switch (resultCode) {
								case 0: {
									String accessToken = BDGameSDK.getLoginAccessToken();
									doGalvolinLogin(accessToken, version, BDGameSDK.getLoginUid());
								}
									break;
								case -20: {
									UserManagerProxy.this.notifyLoginCancel();
								}
									break;
								case -21: {
									GalvolinController.getInstance().getEventManager().dispatchEvent(
											new UserLoginEvent(3, null, ""+resultCode));
								}
									break;
								default: {
									GalvolinController.getInstance().getEventManager().dispatchEvent(
											new UserLoginEvent(3, null, ""+resultCode));
								}
									break;
								}  
					        }
					    });
					}
				}
			});
			
		}
		@Override
		protected void doLogout() {
			// Logs out of the SDK first, then ends the Galvolin session.
			BDGameSDK.logout();
			GalvolinController.getInstance().getUserSession().requestLogout();
			Debug.i("baidu","baidu doLogout");
		}
		@Override
		protected void doSwitchUser() {
			doLogout();
			doLogin();
		}
		/**
		 * Exchanges the Baidu token for a Galvolin session, passing the SDK version and uid as
		 * extra parameters.
		 */
		private void doGalvolinLogin(String baiduToken, String version, String uid) {
			Map<String, String> extraParams = new HashMap<String, String>();
			extraParams.put("tp_version",version);
			extraParams.put("tp_uid",uid);
			new TPLoginRequest("baidu", baiduToken, extraParams) {
				@Override
				protected void onLoginSuccess(String userId,
						String diayName, String loginToken,
						String tpName, String tpUserId) {
					// The engine is told of the login first; the floating view is posted
					// afterwards on the main thread.
					GalvolinController.getInstance().notifyTokenLoginSuccess(
							userId, diayName, loginToken, tpName,
							tpUserId);
					
					GalvolinController.getInstance().post2MainThread(
							new Runnable() {
									@Override
									public void run() {
										// The floating view is shown only after the Galvolin
										// login succeeds and only while the SDK still reports a
										// logged-in user.
										if (BDGameSDK.isLogined()) {
											BDGameSDK.showFloatView(UserManagerProxy.this.getActivityContext());
										}
									}
							});
					Debug.i("baidu", "gavegame login success callback userId = " + userId+" tpUserId = "+tpUserId);
				}

				@Override
				protected void onLoginFailed(String errorMessage) {
					// A server-side failure is reported as a failed login even though the SDK
					// login itself succeeded.
					UserManagerProxy.this.notifyLoginFailed();
					Debug.i("baidu", "gavegame login failed callback errorMessage = " + errorMessage);
				}
			}.connect();
		}
	}

	private class PaymentManagerProxy extends AbstractPaymentManager {
		@Override
		public void notifyActivityPayResult(int responseCode, String orderId, String productId) {
			
		}
		
		@Override
		protected void doPay(final PaymentManager.PaymentRequest request) {
			new CreateOrderRequest("baidu", request) {
				@Override
				protected void onCreateOrderSuccess(final String orderId, final JSONObject extraData) {
					GalvolinController.getInstance().post2MainThread(new Runnable() {
						@Override
						public void run() {
							PayOrderInfo payOrderInfo = new PayOrderInfo();
							int rate;
							// The conversion rate comes from the server's extraData; if it is
							// missing or not an int, the payment fails here and the SDK is never
							// called.
							try {
								rate = extraData.getInt("rate");
							} catch (JSONException e) {
								PaymentManagerProxy.this.notifyPayFailed();
								Debug.w("baidu","baidu pay failed JSONException:");
								Debug.w(e);
								return;
							}
							payOrderInfo.setCooperatorOrderSerial(orderId);
							payOrderInfo.setProductName(request.getProductName());
							// Amount is converted to cents and rounded, so 0.29 (28.999... in
							// floating point) gives 29.
							payOrderInfo.setTotalPriceCent(Math.round(request.getAmount() * 100));
							payOrderInfo.setRatio(rate);
							// The order id is sent both as the cooperator serial and as the ext
							// info.
							payOrderInfo.setExtInfo(orderId);
							payOrderInfo.setCpUid(BDGameSDK.getLoginUid());
							 
							BDGameSDK.pay(PaymentManagerProxy.this.getActivityContext(), payOrderInfo, null, new IResponse<PayOrderInfo>() {
							        public void onResponse(int resultCode, String resultDesc, PayOrderInfo extraData) {
							            Debug.i("baidu","baidu pay callback resultCode = " + resultCode);
							            // 0 reports success with the server order id and the
							            // request's product id; -30 is a cancel, -32 still
							            // processing, and -31 or any other code a failure.
							            switch (resultCode) {
										case 0: {
											PaymentManagerProxy.this.notifyPaySuccess(orderId, request.getProductId());
										}
											break;
										case -31: {
											PaymentManagerProxy.this.notifyPayFailed();
										}
											break;
										case -30: {
											PaymentManagerProxy.this.notifyCancelPay();
										}
											break;
										case -32: {
											PaymentManagerProxy.this.notifyPayProcessing();
										}
											break;
										default: {
											PaymentManagerProxy.this.notifyPayFailed();
										}
											break;
										}  
							        }  
							    });
						}
					});
				}
				
				@Override
				protected void onCreateOrderFailed(int errorId, String errorMessage) {
					// Any order-creation error becomes a plain pay failure; errorId and
					// errorMessage are not passed on.
					PaymentManagerProxy.this.notifyPayFailed();
				}
			}.connect();
		}
	}

	/**
	 * show, hide and release do nothing, so the SDK's floating view is driven only by the login
	 * and exit code; the class mainly serves as the target of notifyAccountChange.
	 */
	private class ToolBarManagerProxy extends AbstractToolBarManager {
		@Override
		public void show() {
			
		}

		@Override
		public void hide() {
			
			
		}

		@Override
		public void release() {
			
			
		}
	}

	@Override
	protected void doExit(final Activity activity) {
		
		Debug.i("baidu","baidu doExit");
		// The SDK exit dialog is opened on the main thread; exit success is reported only from
		// onGameExit, after the floating view is closed.
		GalvolinController.getInstance().post2MainThread(new Runnable() {
			@Override
			public void run() {
				BDGameSDK.gameExit(activity, new OnGameExitListener() {
						@Override
						public void onGameExit() {
							BDGameSDK.closeFloatView(activity);
							BAIDUPlatformProxy.this.notifyExitSuccess();
							Debug.i("baidu","baidu exit success callback");
						}
				});
			}
	    });
	}
}
