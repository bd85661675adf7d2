/*
 * Plain bean for a contact entry: a byte-array PCODE, two strings LXXM and LSSJ, and a SELECT
 * flag, each with a getter and setter.
 */
package cn.lanroren.anyhealth.model;

public class ContactItem {
    private byte[] PCODE;
    private String LXXM;
    private String LSSJ;
    private boolean SELECT;

    public String getLSSJ() {
        return LSSJ;
    }

    public String getLXXM() {
        return LXXM;
    }

    /**
     * Returns the stored array itself, so writes to it change this item.
     */
    public byte[] getPCODE() {
        return PCODE;
    }

    public boolean isSELECT() {
        return SELECT;
    }

    public void setLSSJ(String LSSJ) {
        this.LSSJ = LSSJ;
    }

    public void setLXXM(String LXXM) {
        this.LXXM = LXXM;
    }

    public void setPCODE(byte[] PCODE) {
        this.PCODE = PCODE;
    }

    public void setSELECT(boolean SELECT) {
        this.SELECT = SELECT;
    }
}
