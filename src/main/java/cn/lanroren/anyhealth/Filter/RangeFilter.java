package cn.lanroren.anyhealth.Filter;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * EditBox 限定最大值过滤器
 */
public class RangeFilter implements InputFilter {
    private Pattern pattern;
    private int maxValue = 10000; //最大值

    public RangeFilter(int maxValue) {
        this.maxValue = maxValue;
        pattern = Pattern.compile("[0-9]*");    //通过正则，来确定指定的字符串是否匹配
    }

    /**
     * Non-digit input returns null and is accepted unchanged. Digit input is accepted only if the
     * resulting number stays strictly below maxValue.
     */
    @Override
    public CharSequence filter(CharSequence charSequence, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence returnValue = null;
        String oldValue = dest.toString();
        String newValue;
        if (!TextUtils.isEmpty(charSequence)) {
            //使用正则表达式判断是否数字
            Matcher matcher = pattern.matcher(charSequence);
            if (matcher.matches()) {
                // The candidate value is the old text with the new characters put in place of the replaced range.
                // With a maximum of 100, "9" + "9" gives 99 and is kept, while "10" + "0" gives
                // 100 and is refused.
                newValue = oldValue.substring(0, dstart) + charSequence.subSequence(start, end) + oldValue.substring(dend); //拼接上即将输入的字符
                double inputValue = Double.parseDouble(newValue);
                if (inputValue < maxValue)
                {
                    returnValue = null;
                } else
                    returnValue = dest.subSequence(dstart, dend);
            }
        }
        return returnValue;
    }
}
