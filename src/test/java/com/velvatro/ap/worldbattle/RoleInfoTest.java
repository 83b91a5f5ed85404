/*
 * Checks that the game's UploadUserInfo call is stored as the user manager's GameUserInfo, which
 * is what the pay reads. The stored fields are id, name, server id, server name and level. An
 * empty nickname is replaced by the role id.
 */
package com.velvatro.ap.worldbattle;

import static org.junit.Assert.assertEquals;

import com.cocos.helper.RGAndroidCocosHelper;
import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.manager.UserManager;

import org.junit.Test;

/** The game's role upload reaches the platform's user manager, where the pay reads it. */
public class RoleInfoTest extends AppTest {

    @Test
    public void uploadedRoleIsTheOneThePayReads() throws Exception {
        startGame();
        RGAndroidCocosHelper.UploadUserInfo("enterServer", "90001", "Hero", "12", 30, "1700000000", 5, "Twelve");
        UserManager.GameUserInfo role = GalvolinPlatform.getInstance().getUserManager().getGameUserInfo();
        assertEquals("90001", role.getUserId());
        assertEquals("Hero", role.getUsername());
        assertEquals("12", role.getServerId());
        // The name passed was "Twelve", but the stored server name is "S" followed by the server
        // id 12.
        assertEquals("S12", role.getServerName());
        assertEquals(30, role.getUserLevel());

        // a role without a nickname goes by its id
        RGAndroidCocosHelper.UploadUserInfo("levelUp", "90001", "", "12", 31, "1700000000", 5, "Twelve");
        role = GalvolinPlatform.getInstance().getUserManager().getGameUserInfo();
        assertEquals("90001", role.getUsername());
        assertEquals(31, role.getUserLevel());
    }
}
