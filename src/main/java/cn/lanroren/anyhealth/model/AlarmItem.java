/*
 * Plain mutable bean of two int fields and four String fields; each getter returns its field and
 * each setter stores its argument unchanged, and AlarmGroup holds these items in its list.
 */
package cn.lanroren.anyhealth.model;

public class AlarmItem {
    private int TXID;
    private int TXLX;
    private String TXNR;
    /**
     * The three time-like fields are kept as raw strings; nothing here parses them or checks their
     * format.
     */
    private String TXSJ;
    private String TXZQ;
    private String GXSJ;

    public String getGXSJ() {
        return GXSJ;
    }

    public int getTXID() {
        return TXID;
    }

    public int getTXLX() {
        return TXLX;
    }

    public String getTXNR() {
        return TXNR;
    }

    public String getTXSJ() {
        return TXSJ;
    }

    public String getTXZQ() {
        return TXZQ;
    }

    public void setGXSJ(String GXSJ) {
        this.GXSJ = GXSJ;
    }

    public void setTXID(int TXID) {
        this.TXID = TXID;
    }

    public void setTXLX(int TXLX) {
        this.TXLX = TXLX;
    }

    public void setTXNR(String TXNR) {
        this.TXNR = TXNR;
    }

    public void setTXSJ(String TXSJ) {
        this.TXSJ = TXSJ;
    }

    public void setTXZQ(String TXZQ) {
        this.TXZQ = TXZQ;
    }
}
