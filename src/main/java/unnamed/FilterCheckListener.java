package unnamed;

import android.widget.RadioGroup;

import edu.AnalysisActivity;

public class FilterCheckListener implements RadioGroup.OnCheckedChangeListener {
   public FilterCheckListener(AnalysisActivity analysisActivity) {
      this.activity = analysisActivity;
   }

   @Override
   public void onCheckedChanged(RadioGroup radioGroup, int id) {
      // Converts the checked radio id into a tab position before switching tabs.
      int pos = Prefs.mapRadioIdToIndex(id);
      AppUtils.switchTab(activity, pos, true);
   }

   public final AnalysisActivity activity;
}
