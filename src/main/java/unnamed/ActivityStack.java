package unnamed;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The live activities, in creation order (BaseActivity adds and removes them).
 */
public class ActivityStack {
    /**
     * Code that finishes activities while looping goes over a copy, as AppUtils.exit does.
     */
    public static List<Activity> activities = new ArrayList<>();
}
