/*
 * On click, shows the bound question's answer through its page holder and then hides that holder's
 * submit button; the holder and the question are fixed at construction.
 */
package edu;

import android.view.View;

import unnamed.Question;

public class ExamItemClickListener implements View.OnClickListener {
    public final ExamActivity.QuestionAdapter.ViewHolder holder;
    public final Question item;

    public ExamItemClickListener(ExamActivity.QuestionAdapter.ViewHolder holder, Question item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        this.holder.showAnswer(this.item);
        this.holder.submitButton.setVisibility(View.GONE);
    }
}
