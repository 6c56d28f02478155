/*
 * Covers three dateToString forms: a pattern applied to a Date, an eight-digit yyyyMMdd string
 * split into the three %s slots, and a pattern read from a string resource.
 */
package co.kr.velvetix.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DateFormatUtilTest {

    @Test
    public void threeForms() {
        // Months are zero-based, so 2 is March.
        Date date = new GregorianCalendar(2021, 2, 4).getTime();
        assertEquals("2021.03.04", DateFormatUtil.dateToString("yyyy.MM.dd", date));
        // A null date, or a string of the wrong length, gives an empty string.
        assertEquals("", DateFormatUtil.dateToString("yyyy", (Date) null));
        assertEquals("2021/03/04", DateFormatUtil.dateToString("%s/%s/%s", "20210304"));
        assertEquals("", DateFormatUtil.dateToString("%s/%s/%s", "2021030"));

        // The third takes its pattern from the string resource of that id.
        final Resources base = RuntimeEnvironment.getApplication().getResources();
        // Only the resources are replaced, and only id 42 resolves, to dd/MM/yy.
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Resources getResources() {
                return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return id == 42 ? "dd/MM/yy" : null;
                    }
                };
            }
        };
        // 4 March 2021 as dd/MM/yy is 04/03/21.
        assertEquals("04/03/21", DateFormatUtil.dateToString(context, 42, date));
    }
}
