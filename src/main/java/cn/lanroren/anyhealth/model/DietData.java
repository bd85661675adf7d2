/*
 * Groups an int Method, a nullable Boolean Result and a string SSRQ with a list of DietDataInfo,
 * one per SSCB code. Each of those holds its own list of DietDataInfos dish entries, with amount,
 * unit and float energy values as in the sample.
 */
package cn.lanroren.anyhealth.model;

import java.io.Serializable;
import java.util.ArrayList;

public class DietData {
    public int Method;
    public Boolean Result;
    public String SSRQ;

    public static class DietDataInfo implements Serializable {
        /**
         * SSCB : 1
         * SSCB_Text : 早餐
         * Value : [{"CPID":84,"CPMC":"米饭","CPTP":"","SSSL":1,"SLDW":25,"SLDW_Text":"碗","SSRL":116,"DWRL":116},{"CPID":149,"CPMC":"米面","CPTP":"","SLDW":1,"SLDW_Text":"份","SSSL":1,"SSRL":219,"DWRL":219}]
         */

        public int SSCB;
        public String SSCB_Text;
        public ArrayList<DietDataInfos> Value;

       /**
        * Non-static inner class, so each instance is tied to an enclosing DietDataInfo and must be
        * created from one, as in info.new DietDataInfos(); serializing it also writes out that
        * enclosing object.
        */
       public class DietDataInfos implements Serializable {
            /**
             * CPID : 84
             * CPMC : 米饭
             * CPTP :
             * SSSL : 1
             * SLDW : 25
             * SLDW_Text : 碗
             * SSRL : 116
             * DWRL : 116
             */

            public int CPID;
            public String CPMC;
            public String CPTP;
            public int SSSL;
            public int SLDW;
            public String SLDW_Text;
            public float SSRL;
            public float DWRL;
        }
    }

    public ArrayList<DietDataInfo> Value;
}
