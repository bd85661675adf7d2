/*
 * Declares init and unInit, plus Open taking a url and an open type.
 */
package cn.lanroren.anyhealth.modules;

/**
 * 功能模块接口
 */
public interface Imodule {
    void init();

    void unInit();

    void Open(String url, int opentype);
}
