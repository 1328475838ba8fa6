/*
 * On confirm, resets the progress columns of the current subject's rows in table t, then reloads
 * MainActivity. Mode 0 limits the reset to rows with rs>0 or rs=-2, mode 1 to rows with rs=0, and
 * any other mode resets every row of the subject.
 */
package edu;

import android.database.sqlite.SQLiteDatabase;

import unnamed.AppDatabase;
import unnamed.Prefs;

public class ResetConfirmListener implements ConfirmDialog.ConfirmListener {

    public final MainActivity activity;
    public final int mode;

    public ResetConfirmListener(MainActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onConfirm() {
        SQLiteDatabase db = AppDatabase.getInstance().getWritableDatabase();
        StringBuilder sb = new StringBuilder();
        // Example: subject 7 in mode 1 gives "update t set rs=-1,r=0,w=0,a=null,d=null where s=7
        // and rs=0".
        sb.append("update t set rs=-1,r=0,w=0,a=null,d=null where s=");
        sb.append(Prefs.getSid());
        
        if (mode == 0) {
            sb.append(" and (rs>0 or rs=-2)");
        } else if (mode == 1) {
            sb.append(" and rs=0");
        }
        
        db.execSQL(sb.toString());
        
        // The reload runs after the update so the screen reflects the reset rows.
        this.activity.reloadData(true);
    }
}
