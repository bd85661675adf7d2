/*
 * Groups an int Method, a nullable Boolean Result and a list of entries, each pairing an amount
 * CFSL with a reference amount CFSL_STD for one CFLX type code.
 */
package cn.lanroren.anyhealth.model;

import java.util.ArrayList;

public class DietAnalysisData {
    public int Method;
    public Boolean Result;

    public static class DietAnalysisDataInfo {
        /**
         * CFLX_Text : 能量
         * CFSL : 317
         * SLDW_Text : Kcal
         * CFSL_STD : 2000
         * CFLX : 0
         */

        public String CFLX_Text;
        public float CFSL;
        public String SLDW_Text;
        public float CFSL_STD;
        public int CFLX;
    }

    public ArrayList<DietAnalysisDataInfo> Value;
}
