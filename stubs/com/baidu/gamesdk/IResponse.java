// Stand-in for the Baidu game SDK's com.baidu.gamesdk.IResponse (Baidu's sign-in and billing
// service, which can't be had here): the callback each SDK call answers through.
package com.baidu.gamesdk;

public interface IResponse<T> {
    void onResponse(int resultCode, String resultDesc, T extraData);
}
