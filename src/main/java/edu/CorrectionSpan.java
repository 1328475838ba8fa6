/*
 * A clickable text span on analysis pages that opens the correction screen for one question,
 * passing along that question's i and ua values.
 */
package edu;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;

import unnamed.Question;

public class CorrectionSpan extends ClickableSpan {
    public final AnalysisActivity.AnalysisAdapter.ViewHolder holder;
    public final Question question;

    public CorrectionSpan(AnalysisActivity.AnalysisAdapter.ViewHolder holder, Question question) {
        this.holder = holder;
        this.question = question;
    }

    @Override
    public void onClick(View view) {
        CorrectionActivity.launch(holder.adapter.activity, question.i, question.ua);
    }

    /**
     * super is not called, so ClickableSpan's default link color and underline are never applied;
     * only the text size changes.
     */
    @Override
    public void updateDrawState(TextPaint textPaint) {
        // The link is 12sp and follows the system font scale.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12.0F, holder.adapter.activity.getResources().getDisplayMetrics()));
    }
}
