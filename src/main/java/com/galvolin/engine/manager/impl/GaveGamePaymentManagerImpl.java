/*
 * Starts a payment by creating an order on the server and then opening PayActivity for it. It also
 * turns the pay screen's result event into cancel, failure, success or processing notifications.
 * doPay sends a CreateOrderRequest. On success it stores the server's guest_bind_mobile value,
 * posts the PayActivity launch to the main thread, caches the order and records a CREATE_ORDER
 * track event. The result handler, registered in the constructor, reads that stored value after a
 * successful payment to decide whether to offer binding a mobile number through
 * TouristsBindActivity. guestBindMobile is shared between the order callback and the result
 * handler, so it always reflects the most recently created order.
 */
package com.galvolin.engine.manager.impl;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.engine.manager.AbstractPaymentManager;
import com.galvolin.entity.Order;
import com.galvolin.event.Handle;
import com.galvolin.event.exevent.ActivityPayResultEvent;
import com.galvolin.event.handler.EventHandler;
import com.galvolin.manager.PaymentManager;
import com.galvolin.manager.TrackManager;
import com.galvolin.network.CreateOrderRequest;
import com.galvolin.ui.TouristsBindActivity;
import com.galvolin.ui.pay.PayActivity;
import com.galvolin.utils.BuglyHelper;
import com.galvolin.utils.Debug;
import com.galvolin.utils.PackConfig;
import com.galvolin.utils.GalvolinString;

import org.json.JSONObject;

@SuppressLint("JavascriptInterface")
public class GaveGamePaymentManagerImpl extends AbstractPaymentManager {

	/**
	 * Platform name passed with every order creation request.
	 */
	protected static final String GAVEGAME_PLATFORM_NAME = "galvolin";

	/**
	 * Result codes matched against ActivityPayResultEvent.getResultCode by the handler below.
	 */
	public final static int GALVOLIN_RESPONSE_RESULT_OK = 0;

	public final static int GALVOLIN_RESPONSE_RESULT_FAILED = 1;

	public final static int GALVOLIN_RESPONSE_RESULT_PROCESSING = 4;

	public final static int GALVOLIN_RESPONSE_RESULT_CANCEL = 5;

	/**
	 * Written in onCreateOrderSuccess with the server's "guest_bind_mobile" string, or empty when
	 * that key can't be read; read on the main thread after an OK result.
	 */
	protected String guestBindMobile;

	public GaveGamePaymentManagerImpl() {
		// Registering here means pay results are routed as soon as the manager exists, before the
		// first doPay.
		GalvolinController.getInstance().getEventManager()
				.registerEventHandler(new EventHandler() {

					@Handle(ActivityPayResultEvent.class)
					private void onActivityPayResult(
							ActivityPayResultEvent event) {
						// The switch has no default, so a result code other than the four
						// constants produces no notification at all.
						switch (event.getResultCode()) {
						
						case GALVOLIN_RESPONSE_RESULT_CANCEL:
							Debug.i("GalvolinPayManager",
									"onActivityResult returns result cancel.");
							notifyCancelPay();
							break;

						case GALVOLIN_RESPONSE_RESULT_FAILED:
							Debug.i("GalvolinPayManager",
									"onActivityResult returns result failed.");
							notifyPayFailed();
							break;

						case GALVOLIN_RESPONSE_RESULT_OK:
							Debug.i("GalvolinPayManager",
									"onActivityResult returns result ok.");
							// Success is notified first; the scene tag and the bind prompt come
							// after and can't change that outcome.
							notifyPaySuccess(event.getOrderId(),
									event.getProductId());
							BuglyHelper.setUserSceneTag(
									GalvolinController.getInstance()
											.getContext(),
									PackConfig.SCENE_TAG_SDK_GAME);

							// The dialog is built on the main thread because Android views must be
							// created there. Any exception while building or showing it is only
							// logged, so the success already reported stands.
							GalvolinController.getInstance().post2MainThread(
									new Runnable() {

										@Override
										public void run() {
											try {
												// Compared as a string: only exactly "1" shows the
												// prompt, and the empty fallback set on a parse
												// failure never does.
												if (guestBindMobile.equals("1")) {
													AlertDialog.Builder builder = new AlertDialog.Builder(
															getActivityContext());

													builder
															.setMessage(
																	GalvolinString.guest_bind_mobile_text)
															.setPositiveButton(
																	GalvolinString.guest_bind_mobile_confirm,
																	new DialogInterface.OnClickListener() {
                                                                        
                                                                        @Override
                                                                        public void onClick(
                                                                                DialogInterface dialog,
                                                                                int which) {
                                                                            // The activity context is looked up again at click
                                                                            // time, not when the dialog was built.
                                                                            Intent intent = new Intent(
                                                                                    getActivityContext(),
                                                                                    TouristsBindActivity.class);
                                                                            getActivityContext()
                                                                                    .startActivity(
                                                                                            intent);
                                                                        }
                                                                    })
															.setNegativeButton(
																	GalvolinString.guest_bind_mobile_cancel,
																	new DialogInterface.OnClickListener() {
                                                                        
                                                                        // Does nothing beyond the dismissal AlertDialog
                                                                        // performs for any button click.
                                                                        @Override
                                                                        public void onClick(
                                                                                DialogInterface dialog,
                                                                                int which) {
                                                                            
                                                                        }
                                                                    });
													AlertDialog alertDialog = builder
															.create();
													alertDialog.show();
												}
											} catch (Exception e) {
												Debug.w(
														"GalvolinPayManager",
														"GALVOLIN_RESPONSE_RESULT_OK failed.");
												Debug.w(e);
											}
										}
									});
							break;

						case GALVOLIN_RESPONSE_RESULT_PROCESSING:
							Debug.i("GalvolinPayManager",
									"onActivityResult returns result processing.");
							// Reported as pending rather than success or failure.
							notifyPayProcessing();

							break;
						}
					}

				});
	}

	/**
	 * Only logs the values; results are acted on by the ActivityPayResultEvent handler registered
	 * in the constructor.
	 */
	@Override
	public void notifyActivityPayResult(int responseCode, String orderId,
			String productId) {
		Debug.d("GalvolinPayManager",
				"notifyActivityPayResult. responseCode = " + responseCode
						+ " , orderId = " + orderId + ", productId = "
						+ productId);
	}

	@Override
	protected void doPay(final PaymentManager.PaymentRequest paymentRequest) {
		new CreateOrderRequest(GAVEGAME_PLATFORM_NAME, paymentRequest) {

			@Override
			protected void onCreateOrderFailed(int code, String note) {
				// -124 shows the server's note as a toast and then reports failure. -16 reports an
				// unavailable user token instead of a failure. Every other code is a plain
				// failure.
				switch (code) {

				case -124: {
					GalvolinController.getInstance().showToast(note);
					notifyPayFailed();
				}
					break;

				case -16: {
					notifyUserTokenUnavailable();
				}
					break;

				default: {
					notifyPayFailed();
				}
					break;

				}
			}

			@Override
			protected void onCreateOrderSuccess(String orderId,
					JSONObject result) {
				try {
					// getString throws when the key is absent or null, so the catch stores an
					// empty string, which later counts as "no prompt".
					guestBindMobile = result.getString("guest_bind_mobile");
				} catch (Exception e) {
					guestBindMobile = "";
				}
				toGaveGamePaymentActivity(paymentRequest, orderId);
				// The cached Order is built from the original request and given the
				// server-assigned id.
				Order order = new Order(paymentRequest);
				order.setOrderId(orderId);
				GalvolinController.getInstance().putOrderToCache(order);
				GalvolinController.getInstance().getTrackManager()
						.trackEvent(new TrackManager.TrackEvent("CREATE_ORDER"));
			}
		}.connect();

	}

	/**
	 * Sends user id, order id and screen orientation as extras to PayActivity. If startActivity
	 * throws, the payment is reported failed instead of being left without an outcome.
	 */
	public void toGaveGamePaymentActivity(final PaymentManager.PaymentRequest paymentRequest,
			final String orderId) {

		GalvolinController.getInstance().post2MainThread(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(getActivityContext(),
						PayActivity.class);
				intent.putExtra("userId", GalvolinController.getInstance()
						.getUserSession().getActiveUser().getUserId());
				intent.putExtra("orderId", orderId);
				intent.putExtra("screen_orientation", GalvolinController
						.getInstance().getScreenOrientation());
				try {
					getActivityContext().startActivity(intent);
				} catch (Exception e) {
					Debug.w("GalvolinPayManager",
							"toGaveGamePaymentActivity failed.");
					Debug.w(e);
					notifyPayFailed();
				}
			}
		});

	}
}
