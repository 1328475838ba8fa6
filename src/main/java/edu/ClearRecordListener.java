/*
 * After the user confirms, wipes the answer records of the exam screen's current chapter, both in
 * the database and in the questions already loaded. It then closes the answer-card popup and
 * redraws the pages.
 */
package edu;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import unnamed.AppDatabase;
import unnamed.AppUtils;
import unnamed.Question;

public class ClearRecordListener implements View.OnClickListener {
    public final ExamActivity activity;

    public ClearRecordListener(ExamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Dialog dialog = ConfirmDialog.createDialog(this.activity, "你确定要清空当前答题卡上所有做题记录吗?", null, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                int categoryId = ClearRecordListener.this.activity.categoryId;
                AppDatabase appDatabase = AppDatabase.getInstance();
                SQLiteDatabase db = appDatabase.getWritableDatabase();
                // Resets rs, r, w, a and d on every row that matches the chapter condition built
                // from categoryId; cancelling the dialog leaves the table untouched.
                String sql = "update t set rs=-1,r=0,w=0,a=null,d=null where " + AppUtils.chapterCondition(categoryId);
                db.execSQL(sql);
                ClearRecordListener.this.activity.popupWindow.dismiss();
                activity.popupWindow = null;
                // The in-memory questions are reset as well, so the pages redrawn below do not
                // show the old answers; null slots are skipped.
                for (Question question : activity.questions) {
                    if (question != null) {
                        question.ua = null;
                        question.va = false;
                    }
                }
                ClearRecordListener.this.activity.adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }
}
