/*
 * Holds one sleep record as plain properties: a double WCBFB, two ints iMBSC and iSJSC, and two
 * strings sCLSJ and sCLSJ_D. Each has a getter and a setter with no checks.
 */
package cn.lanroren.anyhealth.me.healthdata.sleep;

public class SleepHSItem {
    public double getWCBFB() {
        return WCBFB;
    }

    public int getiMBSC() {
        return iMBSC;
    }

    public int getiSJSC() {
        return iSJSC;
    }

    public String getsCLSJ() {
        return sCLSJ;
    }

    public String getsCLSJ_D() {
        return sCLSJ_D;
    }

    public void setWCBFB(double WCBFB) {
        this.WCBFB = WCBFB;
    }

    public void setiMBSC(int iMBSC) {
        this.iMBSC = iMBSC;
    }

    public void setiSJSC(int iSJSC) {
        this.iSJSC = iSJSC;
    }

    public void setsCLSJ(String sCLSJ) {
        this.sCLSJ = sCLSJ;
    }

    public void setsCLSJ_D(String sCLSJ_D) {
        this.sCLSJ_D = sCLSJ_D;
    }

    /**
     * Until they are set, the numbers read as zero and the strings as null.
     */
    private double  WCBFB;
    private int iMBSC;
    private int iSJSC;
    private String sCLSJ;
    private String sCLSJ_D;
}
