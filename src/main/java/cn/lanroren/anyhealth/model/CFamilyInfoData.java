/*
 * Groups an int Method, a nullable Boolean Result and an int SJLX with a list of entries, each a
 * keyed, named double value with unit, time and a NotNull flag.
 */
package cn.lanroren.anyhealth.model;

import java.util.ArrayList;

public class CFamilyInfoData {
    public int Method;
    public Boolean Result;

    public int SJLX;

    public static class CFamilyInfoDataInfo {
        public String Key;
        public boolean NotNull;
        public String Name;
        public double Value;
        public String Unit;
        public String Time;
    }

    public ArrayList<CFamilyInfoDataInfo> Value;
}
