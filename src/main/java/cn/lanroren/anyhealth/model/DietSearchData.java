/*
 * Groups an int Method, a nullable Boolean Result and a list of entries, each a CPID with name, an
 * SLDW unit code and its text, a float DWRL and a CPTP string.
 */
package cn.lanroren.anyhealth.model;

import java.util.ArrayList;

public class DietSearchData {
    public int Method;
    public Boolean Result;

    public static class DietSearchDataInfo {
        /**
         * CPID : 169
         * CPMC : 5号电池
         * SLDW : 240
         * SLDW_Text : 个
         * DWRL : -64.0
         * CPTP :
         */

        public int CPID;
        public String CPMC;
        public int SLDW;
        public String SLDW_Text;
        public float DWRL;
        public String CPTP;
    }

    public ArrayList<DietSearchDataInfo> Value;
}
