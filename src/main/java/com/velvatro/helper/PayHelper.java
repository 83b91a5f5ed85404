/*
 * Pay looks up the item's price and builds a PaymentRequest with the game order id and the
 * uploaded role, then starts platform pay. Each outcome becomes one JSON callback to the game, and
 * a success also stores the order and reports purchase events. consumeGoods removes a stored order
 * only after the server confirms it, and the product list is read once from assets and cached.
 */
package com.velvatro.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.MelraTix.MelraTixHelper;
import com.cocos.helper.RGCocosCallbackHelper;
import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.event.handler.PaymentHandler;
import com.galvolin.manager.PaymentManager;
import com.galvolin.manager.UserManager;
import com.galvolin.network.UpdateOrderRequest;
import com.galvolin.utils.Debug;
import com.velvatro.sdkManager.RGSDKManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pay through the platform. Prices come from the channel's product list (assets/products.json:
 * "currency" and "products" [{"id", "price"}]). A paid order is kept (preferences
 * "rg_paid_orders", by the platform's order id) until consumeGoods has closed it on the server;
 * checkLostOrders sends the kept ones to the game again.
 * The game gets JSON: "result" (success, failed, cancel, processing), "gameOrderId", "itemId",
 * "count", and on success the platform's "orderId"; a failure may add "reason".
 */
public class PayHelper {
    private static final String TAG = "PayHelper";
    private static final String PRODUCTS_FILE = "products.json";
    private static final String ORDERS_PREFS = "rg_paid_orders";

    private static PayHelper instance;
    /**
     * Cached parse of products.json. After a read or parse error it is an empty object, so lookups
     * then return empty strings.
     */
    private JSONObject productList;

    public static synchronized PayHelper getInstance() {
        if (instance == null) {
            instance = new PayHelper();
        }
        return instance;
    }

    //发起支付
    public void Pay(final String itemId, final String orderId, String itemName, final int count, String userId, String extInfo) {
        // An unknown item gives an empty price and fails at once without opening pay.
        final String price = getPriceById(itemId);
        if (price.isEmpty()) {
            Debug.w(TAG, "Pay: unknown item " + itemId);
            RGCocosCallbackHelper.PayCallBack(result("failed", orderId, itemId, count).toString());
            return;
        }
        // Order total, e.g. price "6" with count 3 gives 18.0; a price that is not a number makes
        // parseFloat throw here.
        final float amount = Float.parseFloat(price) * count;
        PaymentManager.PaymentRequest request = new PaymentManager.PaymentRequest();
        request.setProductId(itemId);
        request.setProductName(itemName);
        request.setProductDescription(itemName);
        request.setCurrency(getCurrencyCode());
        request.setAmount(amount);
        request.setCount(count);
        request.setGameUserId(userId);
        request.setGameExtra(extInfo);
        // The game's order id travels in extra_data under game_order_id.
        request.putExtra("game_order_id", orderId);
        //游戏上报的角色信息
        UserManager.GameUserInfo role = GalvolinPlatform.getInstance().getUserManager().getGameUserInfo();
        if (role != null) {
            request.setServerId(role.getServerId());
            request.setServerName(role.getServerName());
            request.setGameUsername(role.getUsername());
            request.setGameUserLevel(String.valueOf(role.getUserLevel()));
        }

        GalvolinPlatform.requestPay(MelraTixHelper.getCurrentActivity(), request, new PaymentHandler() {
            @Override
            public void onPaySuccess(String pfOrderId, String productId) {
                JSONObject order = result("success", orderId, itemId, count);
                try {
                    order.put("orderId", pfOrderId);
                } catch (JSONException e) {
                    Debug.w(e);
                }
                // Saved with a synchronous commit, keyed by the platform order id, before the game
                // is told, so checkLostOrders can resend it if the game never consumes it.
                orders().edit().putString(pfOrderId, order.toString()).commit();
                RGCocosCallbackHelper.PayCallBack(order.toString());
                String total = String.valueOf(amount);
                RGSDKManager.rg_modEvent_Purchase(total, itemId, getCurrencyCode(), String.valueOf(count), orderId, "");
                // prices are in CNY (products.json), so the exchange rate to RMB is 1
                if (amount > 30) {
                    // The test is strictly above 30: an order of exactly 30.0 is not reported,
                    // while 5 × 6.5 = 32.5 is, with the fixed rate "1" and the channel id.
                    RGSDKManager.rg_modEvent_payOver30rmb(total, "1", getCurrencyCode(), String.valueOf(count), orderId, ChannelHelper.CHANNEL_ID);
                }
            }

            @Override
            public void onPayFailed() {
                RGCocosCallbackHelper.PayCallBack(result("failed", orderId, itemId, count).toString());
            }

            @Override
            public void onPayCancel() {
                RGCocosCallbackHelper.PayCallBack(result("cancel", orderId, itemId, count).toString());
            }

            @Override
            public void onPayProcessing() {
                RGCocosCallbackHelper.PayCallBack(result("processing", orderId, itemId, count).toString());
            }

            @Override
            public void onUserTokenUnavailable() {
                // The game sees this like any other failure but can tell it apart by the added
                // reason; no order is stored.
                JSONObject failed = result("failed", orderId, itemId, count);
                try {
                    failed.put("reason", "token unavailable");
                } catch (JSONException e) {
                    Debug.w(e);
                }
                RGCocosCallbackHelper.PayCallBack(failed.toString());
            }
        });
    }

    //商品的商店价格，未知商品为空串
    public String getPriceById(String itemId) {
        // Linear search where the first matching id wins, so a duplicate id later in the list is
        // never used.
        JSONArray products = products().optJSONArray("products");
        for (int i = 0; products != null && i < products.length(); i++) {
            JSONObject product = products.optJSONObject(i);
            if (product.optString("id").equals(itemId)) {
                // Returned as stored text; a numeric price goes through optString, e.g. 6 becomes
                // "6".
                return product.optString("price");
            }
        }
        return "";
    }

    public String getCurrencyCode() {
        return products().optString("currency");
    }

    //游戏发货后关闭订单；orderId 是平台订单号或游戏订单号
    public void consumeGoods(String orderId) {
        // Scans every stored order, because the game order id is found only inside the stored
        // JSON.
        for (final Map.Entry<String, ?> entry : orders().getAll().entrySet()) {
            String gameOrderId = "";
            try {
                // An unreadable entry keeps gameOrderId empty and can then be matched by its key.
                gameOrderId = new JSONObject((String) entry.getValue()).optString("gameOrderId");
            } catch (JSONException e) {
                Debug.w(e);
            }
            if (entry.getKey().equals(orderId) || gameOrderId.equals(orderId)) {
                // The entry stays stored until the server confirms the update; on failure it is
                // kept, and checkLostOrders will resend it.
                new UpdateOrderRequest(entry.getKey(), UpdateOrderRequest.SUCCESS) {
                    @Override
                    protected void onUpdateOrderSuccess() {
                        orders().edit().remove(entry.getKey()).commit();
                        Debug.i(TAG, "order consumed " + entry.getKey());
                    }

                    @Override
                    protected void onUpdateOrderFailed(int code, String message) {
                        Debug.w(TAG, "consume " + entry.getKey() + " failed: " + code + " " + message);
                    }
                }.connect();
                // Stops at the first match, so one call closes at most one order.
                return;
            }
        }
        Debug.w(TAG, "consumeGoods: no paid order " + orderId);
    }

    //已支付未消耗的订单重新发给游戏
    public void checkLostOrders() {
        for (Object order : orders().getAll().values()) {
            // Each value is the success JSON saved at pay time, platform orderId included, so the
            // game can consume it by either id.
            RGCocosCallbackHelper.resendGoodsCallBack((String) order);
        }
    }

    private JSONObject result(String result, String gameOrderId, String itemId, int count) {
        JSONObject json = new JSONObject();
        try {
            json.put("result", result);
            json.put("gameOrderId", gameOrderId);
            json.put("itemId", itemId);
            json.put("count", count);
        } catch (JSONException e) {
            Debug.w(e);
        }
        return json;
    }

    private SharedPreferences orders() {
        return MelraTixHelper.getContext().getSharedPreferences(ORDERS_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two first calls cannot both read the asset; later calls return the
     * cache, including the empty fallback.
     */
    private synchronized JSONObject products() {
        if (productList == null) {
            try {
                InputStream in = MelraTixHelper.getContext().getAssets().open(PRODUCTS_FILE);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                in.close();
                productList = new JSONObject(out.toString("UTF-8"));
            } catch (Exception e) {
                Debug.e(TAG, "cannot read " + PRODUCTS_FILE + ": " + e);
                // With an empty object every price is empty, so every Pay fails as an unknown item
                // instead of crashing.
                productList = new JSONObject();
            }
        }
        return productList;
    }
}
