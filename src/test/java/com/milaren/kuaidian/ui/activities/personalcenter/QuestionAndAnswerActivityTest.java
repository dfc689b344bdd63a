/*
 * Walks the four help questions on the feedback screen. Each row tap must start the answer screen.
 * That screen, started from the captured intent, must show the matching question and answer
 * strings.
 */
package com.milaren.kuaidian.ui.activities.personalcenter;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.milaren.kuaidian.R;
import com.milaren.kuaidian.ScreenTestBase;

import org.junit.Test;

public class QuestionAndAnswerActivityTest extends ScreenTestBase {

    @Test
    public void eachHelpQuestionOpensItsAnswer() {
        SuggestionAndFeedbackActivity help = start(SuggestionAndFeedbackActivity.class);
        // The three arrays are parallel: index i pairs a row with its question and answer strings,
        // so they must keep the same length and order.
        int[] rows = {R.id.tv_how_to_1, R.id.tv_how_to_2, R.id.tv_how_to_3, R.id.tv_how_to_4};
        int[] questions = {R.string.setting_sf_how_to_1, R.string.setting_sf_how_to_2, R.string.setting_sf_how_to_3,
                R.string.setting_sf_how_to_4};
        int[] answers = {R.string.setting_sf_answer_1, R.string.setting_sf_answer_2, R.string.setting_sf_answer_3,
                R.string.setting_sf_answer_4};
        for (int i = 0; i < rows.length; i++) {
            click(help, rows[i]);
            Intent intent = waitForStarted();
            assertEquals(QuestionAndAnswerActivity.class.getName(), intent.getComponent().getClassName());
            // The captured intent is replayed to build the answer screen, so the extras the row
            // put in are what decide the texts shown.
            QuestionAndAnswerActivity screen = start(QuestionAndAnswerActivity.class, intent);
            assertEquals(help.getString(questions[i]), text(screen, R.id.tv_setting_question));
            assertEquals(help.getString(answers[i]), text(screen, R.id.tv_setting_answer));
        }
    }
}
