/*
 * Lists subject names in order and checks the one whose id equals selectedSectionId; when no id
 * matches, the choice stays at -1.
 */
package unnamed;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Subject names with the subject of the given id checked.
 */
public class SectionPickerAdapter extends ChoiceAdapter {

    public SectionPickerAdapter(Activity activity, List<Section> sections, int selectedSectionId) {
        super(activity, new ArrayList<String>(), -1);
        for (int i = 0; i < sections.size(); i++) {
            items.add(sections.get(i).name);
            // If two subjects share the id, the last match wins.
            if (sections.get(i).id == selectedSectionId) {
                selected = i;
            }
        }
    }
}
