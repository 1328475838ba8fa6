package edu;

import android.text.Editable;
import android.text.TextWatcher;

import unnamed.Question;

/**
 * Keeps a free-text question's answer in step with its input field; an empty field is no answer.
 */
public class AnswerTextWatcher implements TextWatcher {
    public final Question question;

    public AnswerTextWatcher(Question question) {
        this.question = question;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Clearing the field sets ua back to null, so the question counts as unanswered instead of
        // answered with "".
        question.ua = s.length() == 0 ? null : s.toString();
    }
}
