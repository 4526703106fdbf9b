/*
 * Drives arcMain's _GDI calls, which create and change controls on gLayout. Each create call
 * returns the control's index in gLayout, and later calls take that index as their handle; texts
 * go in and out as GB-encoded bytes. The tests run behind the licence with the UIWebView engine
 * and gStatus set to 3. They check that user actions on a control post its id to gHandler and that
 * the id reaches the engine's OnCommand.
 */
package com.belrolia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class WidgetTest extends BelroliaBase {

    /**
     * Encodes and decodes with the GB charset the controls exchange.
     */
    static byte[] gb(String s) {
        return s.getBytes(GB);
    }

    static String text(byte[] b) {
        return new String(b, GB);
    }

    /** The control's id goes through arcHandler to the engine's OnCommand. */
    void sendsItsId(int id) throws Exception {
        // The message must already be queued before idle runs it; afterwards OnCommand has
        // received the id followed by 0.
        assertTrue(belrolia.gHandler.hasMessages(id));
        idle();
        assertTrue(handed("OnCommand", id + " 0"));
    }

    /**
     * Create calls return indexes into gLayout, so this reads a control back by that number.
     */
    static View child(int n) {
        return belrolia.gLayout.getChildAt(n);
    }

    @Test
    public void editsCheckBoxesRadiosCombosAndButtons() throws Exception {
        belrolia a = behindLicence("UIWebView");
        belrolia.gStatus = 3;
        arcMain m = belrolia.m_main;

        int edit = m._GDIEdit(2001, 10, 10, 100, 30);
        m._GDIEdit(edit, gb("张三丰"));
        // The int argument caps the read in characters: 2 on a three-character text gives the
        // first two, while 10 on a two-character text returns both.
        assertEquals("张三", text(m._GDIEdit(edit, 2)));
        m._GDIEditMask(edit);
        assertTrue(((EditText) child(edit)).getTransformationMethod() instanceof PasswordTransformationMethod);
        child(edit).performClick();
        sendsItsId(2001);
        m._GDIEditDisable(edit);
        assertFalse(child(edit).isEnabled());
        int rich = m._GDIRichEdit(2002, 10, 50, 100, 60);
        m._GDIEdit(rich, gb("多行"));
        assertEquals("多行", text(m._GDIEdit(rich, 10)));

        int box = m._GDICheckBox(2003, 10, 120, 20, 20);
        m._GDICheckBox(box, true);
        assertEquals(1, m._GDICheckBox(box));
        sendsItsId(2003);

        int group = m._GDIRadioBox(2004, 10, 150, 60, 30, 1, 0, gb("男"));
        // Radio boxes that share id 2004 go into one RadioGroup, so the second call returns the
        // first one's index and the group ends up with two buttons.
        assertEquals(group, m._GDIRadioBox(2004, 80, 150, 60, 30, 0, 1, gb("女")));
        RadioGroup g = (RadioGroup) child(group);
        assertEquals(2, g.getChildCount());
        assertEquals("女", ((RadioButton) g.getChildAt(1)).getText().toString());
        assertEquals("1", text(m._GDIRadioBox(group)));

        int combo = m._GDIComboBox(2005, 10, 190, 100, 100);
        // Items are separated by a backslash, so this text yields two entries; reading the combo
        // back returns the selected entry, which is the first by default.
        m._GDIComboBox(combo, gb("北京\\上海"));
        Spinner s = (Spinner) child(combo);
        assertEquals(2, s.getAdapter().getCount());
        assertEquals("北京", text(m._GDIComboBox(combo)));
        // Changing the selection reports the id to OnCommand after idle, without any click.
        s.setSelection(1);
        idle();
        assertTrue(handed("OnCommand", "2005 0"));

        int button = m._GDIButton(2006, 10, 300, 80, 30);
        m._GDIButton(button, gb("提交"));
        assertEquals("提交", text(m._GDIButton(button)));
        child(button).performClick();
        sendsItsId(2006);

        m._GDIDisable(button);
        assertFalse(child(button).isEnabled());
        m._GDIStatus(button, true);
        assertTrue(child(button).isEnabled());
        // _GDISize applies x, y, width and height exactly as given, with no scaling.
        m._GDISize(button, 5, 6, 70, 20);
        AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams) child(button).getLayoutParams();
        assertArrayEquals(new int[] {5, 6, 70, 20}, new int[] {p.x, p.y, p.width, p.height});
    }

    @Test
    public void datesAndTimesArePickedAndControlsClearedOrDisabled() throws Exception {
        behindLicence("UIWebView");
        belrolia.gStatus = 3;
        arcMain m = belrolia.m_main;
        int date = m._GDIDate(2101, 10, 10, 100, 30);
        // The date is year, month, day, shown without zero padding. The picker's month is
        // zero-based, so picking 11 shows as 12.
        m._GDIDate(date, new int[] {2025, 1, 2});
        assertEquals("2025-1-2", text(m._GDIDate(date)));
        child(date).performClick();
        DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dp.updateDate(2026, 11, 15);
        dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("2026-12-15", ((TextView) child(date)).getText().toString());

        int time = m._GDITime(2102, 10, 50, 100, 30);
        // Time reads as hour, space, colon, space, minute, with no padding, so picking 9 and 5
        // gives 9 : 5.
        m._GDITime(time, new int[] {8, 30});
        assertEquals("8 : 30", text(m._GDITime(time)));
        child(time).performClick();
        TimePickerDialog tp = (TimePickerDialog) ShadowDialog.getLatestDialog();
        tp.updateTime(9, 5);
        tp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("9 : 5", text(m._GDITime(time)));

        // The added WebView is the one view _GDIClear removes here; the controls created earlier
        // stay, as the date check below shows.
        belrolia.gLayout.addView(new WebView(RuntimeEnvironment.getApplication()));
        int before = belrolia.gLayout.getChildCount();
        m._GDIClear();
        assertEquals(before - 1, belrolia.gLayout.getChildCount());
        m._GDIEnabled(false);
        assertFalse(child(date).isEnabled());
        // Child 0 stays enabled, so _GDIEnabled does not reach every view in gLayout.
        assertTrue(child(0).isEnabled());
    }

    @Test
    public void aDeviceButtonIsPlacedFromItsListAndStartsTheReader() throws Exception {
        behindLicence("UIWebView");
        arcMain m = belrolia.m_main;
        // The first list item becomes the button text, and 10% is resolved against the screen
        // width, giving gScreenw/10 for x. The expected height of 55 is not in the list, so it is
        // derived rather than copied.
        int n = m._GDIDevice(2201, 0, 0, 0, 0, gb("血压计"), gb("BloodPressure"), gb("测量,14,,10%,20,100,40"), gb("3,4"));
        Button b = (Button) child(n);
        assertEquals("测量", b.getText().toString());
        AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams) b.getLayoutParams();
        assertArrayEquals(new int[] {belrolia.gScreenw / 10, 20, 100, 55}, new int[] {p.x, p.y, p.width, p.height});
        // The click starts the reader activity. Its action is the lowercased device type under
        // com.belrolia.device, and the index text 3,4 arrives parsed as ints.
        b.performClick();
        Intent reader = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.belrolia.device.bloodpressure", reader.getAction());
        assertEquals("血压计", reader.getStringExtra("deviceName"));
        assertArrayEquals(new int[] {3, 4}, reader.getIntArrayExtra("index"));
    }
}
