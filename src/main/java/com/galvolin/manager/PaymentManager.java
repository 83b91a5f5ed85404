/*
 * Declares the platform's pay entry point and the request it takes. The game fills a
 * PaymentRequest and passes it, with an Activity and a PaymentHandler, to requestPay; the outcome
 * comes back through that handler. notifyActivityPayResult feeds in the result of a pay screen
 * that was started for a result.
 */
package com.galvolin.manager;

import android.app.Activity;

import com.galvolin.event.handler.PaymentHandler;

import java.util.HashMap;

public interface PaymentManager {

    /**
     * Creates the order and runs the payment; the result reaches the handler.
     */
    void requestPay(Activity activity, PaymentRequest request, PaymentHandler handler);

    /**
     * Result of a pay screen started for a result.
     */
    void notifyActivityPayResult(int responseCode, String orderId, String productId);

    /**
     * What the game sells in one pay request; CreateOrderRequest sends each field to the server.
     */
    class PaymentRequest {
        private String productId;
        private String productName;
        private String productDescription;
        private String currency;
        /**
         * Total price in the request's currency; PayHelper sets it to unit price times count, e.g.
         * 6.0 × 2 = 12.0.
         */
        private float amount;
        /**
         * No setter is declared, so within this class it keeps its default of 0.0.
         */
        private float gameCoinAmount;
        /**
         * PayHelper passes the game's count here, and amount already includes it.
         */
        private int count;
        /**
         * PayHelper fills this and the role fields below from the role the game last uploaded
         * through UserManager, and leaves them null when there is none.
         */
        private String serverId;
        private String serverName;
        private String gameUserId;
        private String gameUsername;
        /**
         * Text here, while GameUserInfo keeps the level as an int; PayHelper converts it with
         * String.valueOf, e.g. 12 becomes "12".
         */
        private String gameUserLevel;
        private String gameExtra;
        /**
         * Sent as the JSON object "extra_data" when set; CreateOrderRequest reads it by reflection.
         */
        private HashMap<String, String> extraMap;

        public String getProductId() {
            return productId;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public String getProductDescription() {
            return productDescription;
        }

        public void setProductDescription(String productDescription) {
            this.productDescription = productDescription;
        }

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public float getAmount() {
            return amount;
        }

        public void setAmount(float amount) {
            this.amount = amount;
        }

        public float getGameCoinAmount() {
            return gameCoinAmount;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public String getServerId() {
            return serverId;
        }

        public void setServerId(String serverId) {
            this.serverId = serverId;
        }

        public String getServerName() {
            return serverName;
        }

        public void setServerName(String serverName) {
            this.serverName = serverName;
        }

        public String getGameUserId() {
            return gameUserId;
        }

        public void setGameUserId(String gameUserId) {
            this.gameUserId = gameUserId;
        }

        public String getGameUsername() {
            return gameUsername;
        }

        public void setGameUsername(String gameUsername) {
            this.gameUsername = gameUsername;
        }

        public String getGameUserLevel() {
            return gameUserLevel;
        }

        public void setGameUserLevel(String gameUserLevel) {
            this.gameUserLevel = gameUserLevel;
        }

        public String getGameExtra() {
            return gameExtra;
        }

        public void setGameExtra(String gameExtra) {
            this.gameExtra = gameExtra;
        }

        /**
         * Creates the map on first use, so extraMap stays null until an extra is put and
         * "extra_data" is then left out. A repeated key replaces the earlier value.
         */
        public void putExtra(String key, String value) {
            if (extraMap == null) {
                extraMap = new HashMap<String, String>();
            }
            extraMap.put(key, value);
        }
    }
}
