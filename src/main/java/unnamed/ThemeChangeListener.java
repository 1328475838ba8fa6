package unnamed;

import android.app.Activity;
import android.widget.RadioGroup;

public class ThemeChangeListener implements RadioGroup.OnCheckedChangeListener {
   public ThemeChangeListener(Activity analysisActivity) {
      this.activity = analysisActivity;
   }

   @Override
   public void onCheckedChanged(RadioGroup radioGroup, int id) {
      // Converts the checked radio id into a theme position before switching the theme.
      int pos = Prefs.mapRadioIdToIndex(id);
      AppUtils.switchTheme(activity, pos, true);
   }

   public final Activity activity;
}
