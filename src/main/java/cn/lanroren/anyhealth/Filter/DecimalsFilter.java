/*
 * Refuses extra digits after the decimal point once the existing text already has a point and the
 * edit lands more than decimalPlaces characters past it. All other input passes unchanged.
 */
package cn.lanroren.anyhealth.Filter;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * EditBox 小数点位数过滤器
 */
public class DecimalsFilter implements InputFilter {
    private Pattern pattern;
    private int decimalPlaces = 2; //小数点后位数

    public DecimalsFilter(int decimalPlaces) {
        this.decimalPlaces = decimalPlaces;
        pattern = Pattern.compile("[0-9]*");    //通过正则，来确定指定的字符串是否匹配
    }

    @Override
    public CharSequence filter(CharSequence charSequence, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence returnValue = null;
        String oldValue = dest.toString();
        if (!TextUtils.isEmpty(charSequence)) {
            //使用正则表达式判断输入是否为数字
            Matcher matcher = pattern.matcher(charSequence);
            //已经存在小数点时才限制数字输入
            if (oldValue.contains(".") && matcher.matches()) {
                //超过指定位数的小数，不能再输入
                int index = oldValue.indexOf(".");
                // len is the distance from the point to the end of the replaced range. With 2
                // places and "1.23", typing at the end gives dend 4, index 1 and len 3, so the
                // digit is refused. Edits before the point give a negative len and pass.
                int len = dend - index;
                if (len > decimalPlaces) {
                    // Returning the replaced slice of dest makes the edit a no-op, while null
                    // accepts the typed text.
                    returnValue = dest.subSequence(dstart, dend);
                }
            }
        }
        return returnValue;
    }
}
