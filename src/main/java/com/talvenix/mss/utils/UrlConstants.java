package com.talvenix.mss.utils;

/**
 * 网络地址管理
 */
public class UrlConstants {
    /**
     * The other URLs are built from MainUrl when the class initialises; changing MainUrl
     * afterwards does not update them. The system property mss.main.url points it at another host.
     */
    public static String MainUrl = System.getProperty("mss.main.url", "https://portal.example");
    public  static  String  Login = MainUrl+"/essh5/#/?source=1";
    public static String NERWORK_ADDRESS = MainUrl+"/eservice";
    /**
     * A bare path that, unlike the others, is not prefixed with MainUrl.
     */
    public static String WEBCACHE = "/webcache";
    public static String baseUrl = MainUrl + "/essh5/#/";

    public static final String APP_LOGIN = MainUrl+"/eservice/mobile/common/login";
    public static final String BASEIMAGE_URL = MainUrl+"/eservice/mobile/common/baseImage";
    public static String OCR_LIVENESS = MainUrl + "/eservice/mobile/common/ocrRecognitionAfterLiveness";

    public static final String GET_READ_PRIVACY = MainUrl + "/eservice/mobile/isReadPrivacy";//获取是否阅读了隐私条款

    public static final String GET_PRODUCTID = MainUrl + "/eservice/bestService/getProductId";//获取产品号
}
