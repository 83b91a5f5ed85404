/*
 * A holder type whose only member is the nested callback interface.
 */
package com.RGInerface;

//Java与游戏之间的回调接口
public class RGInterface {

    //一次异步结果的回调，参数按顺序交给游戏
    public interface CallBackFunction {
        void callBackFunc(Object... params);
    }
}
