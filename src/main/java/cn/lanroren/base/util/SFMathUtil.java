package cn.lanroren.base.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class SFMathUtil {

    /** Rounds half up to the given number of decimal places. */
    public static BigDecimal round(double value, int scale) {
        return new BigDecimal(Double.toString(value)).setScale(scale, RoundingMode.HALF_UP);
    }
}
