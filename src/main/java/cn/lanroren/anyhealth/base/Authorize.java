package cn.lanroren.anyhealth.base;

/**
 * The organisation this build serves (sent as sOrgSN) and the salt of the login hash
 * SHA(authcode + YZSN + SHA(password)).
 */
public class Authorize {

    public static final String FWSN = "AH0001";
    public static final String YZSN = "LR2016ANYHEALTH";
}
