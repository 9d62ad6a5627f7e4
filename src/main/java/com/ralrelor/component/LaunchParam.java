/*
 * Describes what the app should do on launch: open a shortcut tool, or open a url. The factory
 * methods fill the matching fields and serialize the result to a JSON string with fastjson2.
 */
package com.ralrelor.component;

import com.alibaba.fastjson2.JSON;

import java.io.Serializable;

public class LaunchParam implements Serializable {
    public final static String Intent_Name = "LaunchParam";

    public final static String Action_OpenShortCut = "OpenShortCut";
    public final static String Action_OpenUrl = "OpenUrl";

    public final static String ShortCut_Type_QRCode = "qrcode";

    //意图
    public String action;

    //工具id
    public long shortCutId;

    //工具类别，比如二维码
    public String shortCutType;

    //链接网址
    public String url;

    //是否是外部链接
    public boolean urlExternal;

    /**
     * For example, getOpenShortCut(ShortCut_Type_QRCode, 5) gives JSON with action OpenShortCut,
     * shortCutType qrcode and shortCutId 5, while url stays unset and urlExternal stays false.
     */
    public static String getOpenShortCut(String shortCutType,long shortCutId) {
        LaunchParam info = new LaunchParam();
        info.action = LaunchParam.Action_OpenShortCut;
        info.shortCutType = shortCutType;
        info.shortCutId = shortCutId;
        return JSON.toJSONString(info);
    }

    /**
     * Only action, url and urlExternal are set; shortCutId stays 0 and shortCutType stays unset.
     */
    public static String getOpenUrl(String url,boolean urlExternal) {
        LaunchParam param = new LaunchParam();
        param.action = LaunchParam.Action_OpenUrl;
        param.url = url;
        param.urlExternal = urlExternal;
        return JSON.toJSONString(param);
    }
}
