/*
 * Groups an int Method, a nullable Boolean Result and a list of CFamilyDataInfo entries, each four
 * public String fields.
 */
package cn.lanroren.anyhealth.model;

import java.util.ArrayList;

public class CFamilyData {
    public int Method;
    public Boolean Result;

    public static class CFamilyDataInfo {
        public String UID;
        public String KHNC;
        public String GXBZ;
        public String GXFID;
    }

    public ArrayList<CFamilyDataInfo> Value;
}
