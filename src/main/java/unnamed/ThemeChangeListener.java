package unnamed;

import android.app.Activity;
import android.widget.RadioGroup;

public class ThemeChangeListener implements RadioGroup.OnCheckedChangeListener {
   public ThemeChangeListener(Activity activity) {
      this.activity = activity;
   }

   @Override
   public void onCheckedChanged(RadioGroup radioGroup, int id) {
      // Converts the checked radio id into a theme mode before applying it.
      int themeMode = Prefs.mapRadioIdToIndex(id);
      // This is the same call the list picker makes, so both controls switch themes alike.
      AppUtils.switchTheme(activity, themeMode, true);
   }

   public final Activity activity;
}
