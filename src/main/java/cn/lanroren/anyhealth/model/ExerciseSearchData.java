/*
 * Groups an int Method, a nullable Boolean Result and a list of entries, each an int YDID with
 * name, unit text, an ICON string and a float DWRL.
 */
package cn.lanroren.anyhealth.model;

import java.util.ArrayList;

public class ExerciseSearchData {
    public int Method;
    public Boolean Result;


    public static class ExerciseSearchDataInfo {
        /**
         * YDID : 1
         * YDMC : 羽毛球
         * SLDW : 小时
         * ICON : 64.png
         * DWRL : -503
         */
        public int YDID;
        public String YDMC;
        public String SLDW;
        public String ICON;
        public float DWRL;
    }

    public ArrayList<ExerciseSearchDataInfo> Value;
}
