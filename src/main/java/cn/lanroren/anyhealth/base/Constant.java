/*
 * Holds the app's static addresses, folders and keys, each computed once when the class loads from
 * the base library's web root and root folder. Assigning WebRoot later does not change the
 * addresses built from it.
 */
package cn.lanroren.anyhealth.base;

import java.io.File;

/**
 * The app's own addresses, folders and keys. Web addresses are built on
 * cn.lanroren.base.util.Constant.WEB_ROOT when this class loads.
 */
public class Constant {

    public static String WebRoot = cn.lanroren.base.util.Constant.WEB_ROOT;
    public static String Media_URL = WebRoot + "public/media.ashx";
    public static String Photo_URL = WebRoot + "public/photo.ashx";
    /**
     * HTTP_URL is copied from the base library as it is and is not built on WebRoot.
     */
    public static String HTTP_URL = cn.lanroren.base.util.Constant.HTTP_URL;
    public static String Register_Agreement = WebRoot + "MT/reg.html";
    public static String WXMall = WebRoot + "MT/mall.html";
    public static String ZNWZ = WebRoot + "MT/znwz.html";
    public static String Video_URL = WebRoot + "MT/video.html";

    public static String RootDir = cn.lanroren.base.util.Constant.RootDir;
    /**
     * Each folder path ends in File.separator, so a file name can be appended directly, as in
     * Cache + "a.jpg".
     */
    public static String Cache = RootDir + "Cache" + File.separator;
    public static String HealthPIC = RootDir + "HealthPIC" + File.separator;
    public static String Report_ROOTDIR = RootDir + "Report" + File.separator;
    public static String IMAGE_FILE_SAVE = RootDir + "Image" + File.separator;

    public static final String APPNAME = "LANROREN";
    public static final String ReturnFormat = "json";
    /** the platform's number in its QR links (WebRoot + "QR/" + IFID) */
    public static final String IFID = "1";
    /** 1205/1204 iPZLX: 1 = modules, 2 = cards */
    public static final int PZLX_1 = 1;
    public static final int PZLX_2 = 2;

    public static final String WX_APP_ID = "wx0a1b2c3d4e5f6071";
    public static final String WX_AppSecret = "0a46fc85654be9ab03e7805a8788162e";
    public static final String QQ_APP_ID = "1100000001";
}
