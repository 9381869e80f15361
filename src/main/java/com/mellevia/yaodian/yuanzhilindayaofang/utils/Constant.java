package com.mellevia.yaodian.yuanzhilindayaofang.utils;

/**
 * 接口地址等常量
 */
public class Constant {
    /**
     * 服务器地址: system property yaodian.server, ending with "/".
     */
    public static final String SERVER_URL = System.getProperty("yaodian.server", "http://localhost:8080/");
    //添加会员
    public static final String ADDMENBER_URL = SERVER_URL + "api/member/add";
    //手动测量保存
    public static final String SAVE_URL = SERVER_URL + "api/measurement/save";
    //血压计测量结果
    public static final String MEASUREMENTS_URL = SERVER_URL + "api/measurements";
    //关于页面
    public static final String ABOUT_URL = SERVER_URL + "about";
    //测量记录页面
    public static final String RECORD_URL = SERVER_URL + "records";

    /**
     * Sent as the appid of the WeChat sign-in request, as WeChatAnswersTest checks.
     */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
}
