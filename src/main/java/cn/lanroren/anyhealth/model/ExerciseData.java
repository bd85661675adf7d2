/*
 * Groups an int Method, a nullable Boolean Result and a YDRQ string with a list of
 * ExerciseDataInfo entries, each Serializable so a single entry can be passed on by itself.
 */
package cn.lanroren.anyhealth.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ExerciseData {
    public int Method;
    public Boolean Result;
    public String YDRQ;

   public static class ExerciseDataInfo implements Serializable {
        /**
         * YDID : 2
         * YDMC : 仰卧起坐
         * SLDW : 次
         * ICON :
         * DWRL : -10
         * YDRL : -80
         * YDSL : 8
         */

        public int YDID;
        public String YDMC;
        public String SLDW;
        public String ICON;
        public float DWRL;
        public float YDRL;
        public int YDSL;
   }

    public ArrayList<ExerciseDataInfo> Value;
}
