/*
 * Checks theme and exam display settings chosen from popups: each choice must reach Prefs and the
 * night mode, and exam text must follow the chosen font size and answer display. nightMode reads
 * the application night mode recorded by Robolectric's UiModeManager shadow.
 */
package edu;

import static org.junit.Assert.assertEquals;

import android.app.UiModeManager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.beikaobaodian.cehui_53.R;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUIModeManager;

import unnamed.Prefs;

public class ThemeTest extends Harness {

    static int nightMode(android.app.Activity activity) {
        ShadowUIModeManager ui = Shadow.extract(activity.getSystemService(UiModeManager.class));
        return ui.getApplicationNightMode();
    }

    @Test
    public void choosesTheThemeInTheProfile() {
        MainActivity main = signIn(account());
        click(main, R.id.cg);
        click(main, R.id.aH);
        ListView themes = main.popupWindow.getContentView().findViewById(R.id.aP);
        assertEquals(3, themes.getCount());
        // Position 2 of the three entries sets both theme values to 2, turns night mode on and
        // labels the profile "深色" (dark).
        themes.performItemClick(null, 2, 2);
        assertEquals(2, Prefs.getThemeMode());
        assertEquals(2, Prefs.getTheme());
        assertEquals(UiModeManager.MODE_NIGHT_YES, nightMode(main));
        assertEquals("深色", text(main.profileView, R.id.c8));
    }

    @Test
    public void examSettingsChangeFontModeAndTheme() {
        MainActivity main = signIn(account());
        click(main, R.id.b);
        ExamActivity exam = open(main, ExamActivity.class);
        waitFor(() -> exam.questions[0] != null);
        View page = exam.viewPager.getSelectedView();
        assertEquals(View.GONE, page.findViewById(R.id.aD).getVisibility());
        click(exam, R.id.Z);
        View menu = exam.popupWindow.getContentView();

        RangeSliderView slider = menu.findViewById(R.id.aW);
        // The slider gets a size so the touch has a position: a press at x=400 on a 400-wide
        // slider sets index 4, and the question text then measures 20sp converted with the display
        // metrics.
        slider.layout(0, 0, 400, 40);
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 20, 0));
        assertEquals(4, Prefs.getFontSizeIndex());
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, exam.getResources().getDisplayMetrics());
        assertEquals(px, ((TextView) page.findViewById(R.id.bU)).getTextSize(), 0.01);

        ((RadioGroup) menu.findViewById(R.id.aU)).check(R.id.m);
        // Checking m stores 1 under "em", and the page read again now shows aD, GONE before, with
        // the correct-answer text.
        assertEquals(1, Prefs.getIntPref("em", 0));
        page = exam.viewPager.getSelectedView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.aD).getVisibility());
        assertEquals("正确答案 A  纠错", text(page, R.id.ba));

        ((RadioGroup) menu.findViewById(R.id.aV)).check(R.id.o);
        // Checking o sets theme mode 1, which turns night mode off.
        assertEquals(1, Prefs.getThemeMode());
        assertEquals(UiModeManager.MODE_NIGHT_NO, nightMode(exam));
    }
}
