/*
 * Robolectric tests of the weight field's filters, a RangeFilter with 1000 and a DecimalsFilter
 * with 1, on a real EditText. Each case sets starting text, replaces a range with input as a
 * keyboard would, and checks the text that results. When a filter refuses an edit, the starting
 * text is left unchanged.
 */
package cn.lanroren.anyhealth.Filter;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InputFiltersTest {
    private EditText weight;

    @Before
    public void weightField() {
        // as InputWeightFragment and PersonalInfoActivity set up their weight fields
        weight = new EditText(RuntimeEnvironment.getApplication());
        weight.setFilters(new InputFilter[]{new RangeFilter(1000), new DecimalsFilter(1)});
    }

    /**
     * from and to mark the replaced selection; when they are equal the input is inserted at that
     * position.
     */
    private String type(String start, int from, int to, String input) {
        weight.setText(start);
        weight.getText().replace(from, to, input);
        return weight.getText().toString();
    }

    @Test
    public void rangeFilterTakesValuesBelowTheMaximumAsTyped() {
        assertEquals("999", type("99", 2, 2, "9"));
        // 99 followed by 99 would make 9999, which is over the maximum, so the edit is refused.
        assertEquals("99", type("99", 2, 2, "99"));
        // replacing a selection keeps only the new text
        assertEquals("17", type("15", 1, 2, "7"));
        assertEquals("5", type("999", 0, 3, "5"));
        // non-digit input is not range checked
        assertEquals("99.5", type("99", 2, 2, ".5"));
    }

    @Test
    public void decimalsFilterRefusesASecondDecimalPlace() {
        assertEquals("65.5", type("65.", 3, 3, "5"));
        // A second decimal place is refused, so the 2 is dropped.
        assertEquals("65.5", type("65.5", 4, 4, "2"));
        // digits before the dot stay allowed
        assertEquals("165.5", type("65.5", 0, 0, "1"));
    }
}
