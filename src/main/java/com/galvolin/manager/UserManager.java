/*
 * Entry points for login, logout and user switch, each taking a one-shot handler that answers the
 * request, plus storage of the game's role info. The role set by updateGameUserInfo is what
 * getGameUserInfo returns, and PayHelper copies its server, name and level into pay requests.
 */
package com.galvolin.manager;

import android.app.Activity;

import com.galvolin.event.handler.SwitchUserHandler;
import com.galvolin.event.handler.UserLoginHandler;
import com.galvolin.event.handler.UserLogoutHandler;

public interface UserManager {

    void requestLogin(Activity activity, UserLoginHandler handler);

    void requestLogout(UserLogoutHandler handler);

    void requestSwitchUser(Activity activity, SwitchUserHandler handler);

    /**
     * Keeps the role info the game uploads; the latest one is returned by getGameUserInfo.
     */
    void updateGameUserInfo(GameUserInfo userInfo);

    /**
     * PayHelper treats a null result as no role uploaded and then sends no role fields.
     */
    GameUserInfo getGameUserInfo();

    /**
     * The game's role: its id and name, server and level.
     */
    class GameUserInfo {
        private String userId;
        private String username;
        private String serverId;
        private String serverName;
        /**
         * Kept as an int; PayHelper sends it as text, e.g. 12 becomes "12".
         */
        private int userLevel;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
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

        public int getUserLevel() {
            return userLevel;
        }

        public void setUserLevel(int userLevel) {
            this.userLevel = userLevel;
        }

        /**
         * This setter and the next two have empty bodies, so create time, VIP level and type are
         * dropped and no getter returns them.
         */
        public void setRoleCreateAt(String roleCreateAt) {
        }

        public void setVipLevel(int vipLevel) {
        }

        public void setType(String type) {
        }
    }
}
