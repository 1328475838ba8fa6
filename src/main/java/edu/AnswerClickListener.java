/*
 * Handles a tap on one option of a question in the paper view. index is the option's position,
 * mapped to letters from 'A'; option buttons are found in the holder's container by id 1100 +
 * index, and option rows by 1000 + index. Multi-answer types 2 and 3 toggle the tapped button and
 * rebuild question.ua from all selected letters; single-answer types 1 and 4 set ua to the tapped
 * letter. In mode 0 the choice is only recorded, and a single answer also advances the pager. In
 * other modes the first single-answer tap grades the question at once, colours every option,
 * records the answer and may advance.
 */
package edu;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import unnamed.AppDatabase;
import unnamed.AppUtils;
import unnamed.Prefs;
import unnamed.Question;

public class AnswerClickListener implements View.OnClickListener {

    public final PaperActivity.QuestionAdapter.ViewHolder holder;
    public final int index;
    public final Question question;

    public AnswerClickListener(PaperActivity.QuestionAdapter.ViewHolder holder, int index, Question question) {
        this.holder = holder;
        this.index = index;
        this.question = question;
    }

    @Override
    public void onClick(View view) {
        // Example: index 2 gives "C".
        String optionLetter = String.valueOf((char) ('A' + this.index));
        int type = this.question.t;
        
        if (type == 2 || type == 3) {
            // Mode 0 records the selection without a submit button; with nothing selected ua
            // becomes an empty string rather than null.
            if (this.holder.adapter.activity.mode == 0) {
                StringBuilder answerBuilder = new StringBuilder();
                for (int i = 0; i < this.question.o.size(); i++) {
                    OptionButton optionBtn = this.holder.optionsContainer.findViewById(i + 1100);
                    // Only the tapped button toggles, but the loop visits every button, so ua
                    // lists the letters in ascending order (for example "ACD") whatever the tap
                    // order.
                    if (i == this.index) {
                        optionBtn.toggle();
                        optionBtn.requestLayout();
                        optionBtn.invalidate();
                    }
                    if (optionBtn.isSelected()) {
                        answerBuilder.append((char) ('A' + i));
                    }
                }
                this.question.ua = answerBuilder.toString();
                return;
            }
            
            // Once va is true, taps on a multi-answer question are ignored.
            if (!this.question.va) {
                StringBuilder selectedBuilder = new StringBuilder();
                for (int i = 0; i < this.question.o.size(); i++) {
                    OptionButton optionBtn = this.holder.optionsContainer.findViewById(i + 1100);
                    if (i == this.index) {
                        optionBtn.toggle();
                        optionBtn.requestLayout();
                        optionBtn.invalidate();
                    }
                    if (optionBtn.isSelected()) {
                        selectedBuilder.append((char) ('A' + i));
                    }
                }
                // The action button is visible only while at least one option is selected;
                // clearing all options sets ua back to null.
                if (selectedBuilder.length() > 0) {
                    this.question.ua = selectedBuilder.toString();
                    this.holder.actionButton.setVisibility(View.VISIBLE);
                } else {
                    this.question.ua = null;
                    this.holder.actionButton.setVisibility(View.GONE);
                }
            }
            return;
        }
        
        if (type == 1 || type == 4) {
            if (this.holder.adapter.activity.mode == 0) {
                this.question.ua = optionLetter;
                // The tapped button becomes selected. Other buttons are reset only when their
                // state is non-zero, so buttons already in state 0 are skipped without a redraw.
                for (int i = 0; i < this.question.o.size(); i++) {
                    OptionButton optionBtn = this.holder.optionsContainer.findViewById(i + 1100);
                    if (i != this.index) {
                        if (optionBtn.state == 0) {
                            continue;
                        }
                        optionBtn.setNormal();
                    } else {
                        optionBtn.setSelected();
                    }
                    optionBtn.requestLayout();
                    optionBtn.invalidate();
                }
                this.holder.adapter.activity.viewPager.showNext();
                return;
            }
            
            // Only the first answer counts; once ua is non-empty, further taps on a single-answer
            // question do nothing.
            if (TextUtils.isEmpty(this.question.ua)) {
                this.question.ua = optionLetter;
                Question answered = this.question;
                // answered is this question with ua just set, so on this path the grading branch
                // is the one that runs.
                if (answered != null) {
                    String userAnswer = answered.ua;
                    if (userAnswer == null) {
                        AppUtils.showToast(this.holder.adapter.activity, "\u8bf7\u4f5c\u7b54\u540e\u518d\u70b9\u6211");
                    } else {
                        // Exact string match, for example ua "B" against a "B".
                        boolean correct = userAnswer.equals(answered.a);
                        switch (answered.t) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                // mark every option as right, wrong or missed and lock the rows
                                for (int i = 0; i < answered.o.size(); i++) {
                                    String letter = String.valueOf((char) ('A' + i));
                                    OptionButton optionBtn = this.holder.optionsContainer.findViewById(i + 1100);
                                    // Rows are made unclickable so the graded question cannot be
                                    // tapped again.
                                    LinearLayout optionRow = this.holder.optionsContainer.findViewById(i + 1000);
                                    if (optionRow != null) {
                                        optionRow.setClickable(false);
                                    }
                                    // A chosen option in the answer is marked right, and a chosen
                                    // option not in it is marked wrong. An unchosen non-answer
                                    // stays normal. An unchosen answer is half-right for types 2
                                    // and 3 and right otherwise. Example for type 1 with a "B" and
                                    // ua "A": A is wrong, B is right and the rest are normal.
                                    boolean isAnswer = answered.a.contains(letter);
                                    if (userAnswer.contains(letter)) {
                                        if (!isAnswer) {
                                            optionBtn.setWrong();
                                        } else {
                                            optionBtn.setRight();
                                        }
                                    } else if (!isAnswer) {
                                        optionBtn.setNormal();
                                    } else {
                                        int answeredType = answered.t;
                                        if (answeredType == 2 || answeredType == 3) {
                                            optionBtn.setHalfRight();
                                        } else {
                                            optionBtn.setRight();
                                        }
                                    }
                                    optionBtn.requestLayout();
                                    optionBtn.invalidate();
                                }
                                break;
                            case 5:
                            case 6:
                                // Fill-in types 5 and 6 show the answer text in the input field
                                // instead of colouring options.
                                this.holder.inputField.setText(userAnswer);
                                break;
                            default:
                                break;
                        }
                        this.holder.showResult(answered);
                        // va marks the question as graded; the multi-answer branch checks it.
                        answered.va = true;
                        // The answer is written to the database only when e is non-zero.
                        if (answered.e != 0) {
                            AppDatabase.recordAnswer(answered);
                        }
                        // Advances only when the auto-jump preference is 1 and the answer matched.
                        if (Prefs.getAutoJump() == 1 && correct) {
                            this.holder.adapter.activity.viewPager.showNext();
                        }
                        this.holder.answerRow.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
}
