package cn.lanroren.base.util;

import android.os.Environment;

import java.io.File;

public class Constant {

    public static final int Auth_ErrorCode = 1003;
    public static final String SERVICE_METHOD = "WebCall";
    public static final String SERVICE_LONG_CONNECT = "Consulting";
    public static final String SERVICE_ASYNC_METHOD = "WebCallAsync";

    /**
     * The URLs below copy this value once when the class loads, so reassigning it later leaves
     * them unchanged. It must stay declared above them. The system property "anyhealth.webroot"
     * points it at another server (a test's or the start example's backend stand-in).
     */
    public static String WEB_ROOT = System.getProperty("anyhealth.webroot", "https://www.portal.example/");
    public static String UPDATE_CHECKURL = WEB_ROOT + "DOWN/CheckNew.aspx";
    public static String VIDEO_DOWNURL = WEB_ROOT + "DOWN/dl.aspx?app=6&sys=Android";
    public static final String SERVICE_URL = WEB_ROOT+"public/sfai.asmx";
    public static String HTTP_URL = WEB_ROOT + "report/PExamUp.ashx";
    /**
     * Resolved once when the class loads. CacheData is built from it and keeps that first path.
     */
    public static String RootDir = Environment.getExternalStorageDirectory().getPath() + File.separator + "LANROREN" + File.separator;
    public static String CacheData = RootDir + "Report" + File.separator;
    public static String Report_EXT = ".pdf";

    public static int MemoCacheSize = 10383360;
    public static int DISKCacheSize = 10383360;

    public static String FORMAT_TEXT = "text";
    public static String FORMAT_IMAGE = "image";

    public static String FORMAT_THUMB1 = "thumb1";    //缩略图
    public static String FORMAT_THUMB2 = "thumb2";    //缩略图
    public static String FORMAT_THUMB3 = "thumb3";    //缩略图


}
