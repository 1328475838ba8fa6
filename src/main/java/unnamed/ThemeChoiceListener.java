package unnamed;

import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.beikaobaodian.cehui_53.R;

import edu.MainActivity;

/**
 * A theme picked in the profile tab's list. Below API 29 the list has no "follow system" row, so
 * position 0 is mode 1.
 */
public class ThemeChoiceListener implements AdapterView.OnItemClickListener {
    public final MainActivity activity;

    public ThemeChoiceListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Example below API 29: position 0 gives mode 1, so this listener never picks
        // themeNames[0].
        int mode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? position : position + 1;
        activity.popupWindow.dismiss();
        ((TextView) activity.profileView.findViewById(R.id.c8)).setText(MainActivity.themeNames[mode]);
        AppUtils.switchTheme(activity, mode, true);
    }
}
