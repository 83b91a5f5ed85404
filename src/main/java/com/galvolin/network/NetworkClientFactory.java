/*
 * Returns a new NetworkClientUrlConnectionImpl on every call, typed as NetworkClient.
 */
package com.galvolin.network;

public class NetworkClientFactory {
    public static NetworkClient createClient() {
        return new NetworkClientUrlConnectionImpl();
    }
}
