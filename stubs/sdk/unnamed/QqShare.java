// Stand-in for the QQ wallet SDK's API object: reports the installed QQ's version (null when QQ is absent).
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

public class QqShare {
    public final Context context;
    public final String version;

    public QqShare(Context context) {
        this.context = context;
        String v = null;
        try {
            v = context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // QQ is not installed
        }
        version = v;
    }

    /** Compares dotted versions part by part ("4.7.10" > "4.7.2"); missing parts count as 0. */
    public static int compareVersion(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? number(x[i]) : 0, q = i < y.length ? number(y[i]) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }

    static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
