/*
 * A read-only view of a signed-in account: its platform id and token, plus its third-platform
 * identity.
 */
package com.galvolin.entity;

public interface User {

    String getUserId();

    String getToken();

    String getDisplayName();

    String getThirdPlatformName();

    String getThirdPlatformUserId();

    /**
     * Same value as getThirdPlatformUserId.
     */
    String getThirdPlatfromUserId();
}
