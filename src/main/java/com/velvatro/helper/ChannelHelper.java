package com.velvatro.helper;

import com.velvatro.ap.worldbattle.BuildConfig;

//渠道信息
public class ChannelHelper {
    //本包的渠道（构建的 channel flavor）
    public static final String CHANNEL_ID = BuildConfig.FLAVOR_channel;
}
