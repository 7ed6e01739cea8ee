/*
 * Opens each PickerViewPlugin dialog, finds its NumberPicker wheels by walking the dialog's view
 * tree, turns them and checks what confirm sends back to the page. open keeps the PageCalls of the
 * latest action in a field, so confirm must follow the open it belongs to. Date and month answers
 * arrive as quoted JSON strings, while the list picker answers with the chosen index.
 */
package com.melrefen.dove.android.plugin;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.PageCalls;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PickerViewPluginTest {
    private PageCalls calls;

    private NumberPicker[] open(String action, String args) throws Exception {
        CordovaActivity page = PageCalls.page();
        calls = PageCalls.exec(page, "PickerViewPlugin", action, args);
        ShadowLooper.idleMainLooper();
        View content = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        List<NumberPicker> wheels = new ArrayList<>();
        collect(content, wheels);
        return wheels.toArray(new NumberPicker[0]);
    }

    /**
     * A depth-first walk that adds wheels in view-tree order, so indexes into the result follow
     * the layout, as in year, month and day for the date dialog.
     */
    private static void collect(View view, List<NumberPicker> wheels) {
        if (view instanceof NumberPicker) {
            wheels.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), wheels);
            }
        }
    }

    private Object confirm() throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return calls.next().getMessage();
    }

    @Test
    public void datePickerAnswersThePickedDay() throws Exception {
        NumberPicker[] wheels = open("showDatePickView", "[\"2024-05-06\"]");
        assertEquals(3, wheels.length);
        // Day 31 is set while the month is still May; moving the month wheel to 6 is then expected
        // to clamp the day to 30.
        wheels[2].setValue(31);
        // 31 in May stays; the month wheel to June makes it the month's last day.
        wheels[1].setValue(6);
        assertEquals("\"2024-06-30\"", confirm());
    }

    @Test
    public void monthPickerAnswersYearAndMonth() throws Exception {
        NumberPicker[] wheels = open("showMonthPickView", "[\"2024-05\"]");
        assertEquals(2, wheels.length);
        assertEquals("\"2024-05\"", confirm());
    }

    @Test
    public void listPickerStartsAtTheIndexAndAnswersTheChosenOne() throws Exception {
        // The list is one comma-separated string and the start index is a numeric string; index 2
        // selects the third entry, c.
        NumberPicker[] wheels = open("showListPickView", "[\"a,b,c\", \"2\"]");
        assertEquals(2, wheels[0].getValue());
        assertEquals("c", wheels[0].getDisplayedValues()[2]);
        wheels[0].setValue(1);
        // The answer is the chosen index 1, not the entry b.
        assertEquals("1", confirm());
    }

    @Test
    public void listPickerWithoutANumericIndexStartsAtTheFirst() throws Exception {
        // Both a JSON null and a non-numeric index are expected to start the list on entry 0.
        for (String index : new String[] { "null", "\"b\"" }) {
            assertEquals(0, open("showListPickView", "[\"a,b,c\", " + index + "]")[0].getValue());
        }
    }
}
