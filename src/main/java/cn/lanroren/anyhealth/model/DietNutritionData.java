/*
 * Holds one dish record, an int CPID with name and text fields, a float amount CPSL and its unit,
 * together with two lists: SCList of named SCSL amounts with units, and CFList of CFSL amounts
 * paired with CFSL_STD reference values.
 */
package cn.lanroren.anyhealth.model;

import java.util.ArrayList;

public class DietNutritionData {
    public int Method;
    public Boolean Result;

    public int CPID;
    public String CPMC;
    public String CPZF;
    public String CPTP;
    public float CPSL;
    public String CPGX;
    public int SLDW;
    public String SLDW_Text;
    public String CPBM;

    public static class DietNutritionSCListInfo {
        /**
         * SCSL : 0.1
         * SCMC : 草鱼
         * SLDW_Text : kg
         * SLDW : 1
         */

        public float SCSL;
        public String SCMC;
        public String SLDW_Text;
        public int SLDW;
    }

    public ArrayList<DietNutritionSCListInfo> SCList;

    /**
     * Unlike DietNutritionSCListInfo, this entry class is non-static, so each instance needs an
     * enclosing DietNutritionData to be created.
     */
    public class DietNutritionCFListInfo {
        /**
         * CFLX_Text : 能量
         * CFSL : 216.0
         * SLDW_Text : Kcal
         * CFSL_STD : 2000.0
         */

        public String CFLX_Text;
        public float CFSL;
        public String SLDW_Text;
        public float CFSL_STD;
    }

    public ArrayList<DietNutritionCFListInfo> CFList;
}
