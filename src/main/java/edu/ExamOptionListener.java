/*
 * Handles a tap on an option in the exam view, using the same id scheme as the paper view. Types 2
 * and 3 toggle the tapped button and rebuild ua from all selected letters, showing the submit
 * button only while something is selected and ignoring taps once va is set. Types 1 and 4 accept
 * only the first tap and hand the question to holder.showAnswer.
 */
package edu;

import android.text.TextUtils;
import android.view.View;

import unnamed.Question;

public class ExamOptionListener implements View.OnClickListener {

    public final ExamActivity.QuestionAdapter.ViewHolder holder;
    public final Question question;
    public final int index;

    public ExamOptionListener(ExamActivity.QuestionAdapter.ViewHolder holder, Question question, int index) {
        this.holder = holder;
        this.question = question;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        int type = this.question.t;
        if (type == 2 || type == 3) {
            if (!this.question.va) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < this.question.o.size(); i++) {
                    // option buttons carry the ids 1100 + index, their letters start at 'A'
                    OptionButton button = this.holder.optionsLayout.findViewById(i + 1100);
                    if (i == this.index) {
                        button.toggle();
                        button.requestLayout();
                        button.invalidate();
                    }
                    if (button.isSelected()) {
                        sb.append((char) ('A' + i));
                    }
                }
                // Example: selecting B and then D yields "BD"; deselecting both sets ua to null
                // and hides submit.
                if (sb.length() > 0) {
                    this.question.ua = sb.toString();
                    this.holder.submitButton.setVisibility(View.VISIBLE);
                    return;
                }
                this.question.ua = null;
                this.holder.submitButton.setVisibility(View.GONE);
            }
            return;
        }
        if (type == 1 || type == 4) {
            // A single-answer question takes the first tap only; once ua is set, later taps are
            // ignored.
            if (TextUtils.isEmpty(this.question.ua)) {
                this.question.ua = String.valueOf((char) ('A' + this.index));
                this.holder.showAnswer(this.question);
            }
        }
    }
}
