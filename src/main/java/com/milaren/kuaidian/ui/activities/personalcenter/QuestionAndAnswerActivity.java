/*
 * Shows one fixed question and its answer from string resources. The pair is chosen by the
 * "question_type" extra, which holds an R.id value written as a decimal string and is matched
 * against the ids of the four question views. The back control in the title bar closes the screen.
 */
package com.milaren.kuaidian.ui.activities.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.milaren.kuaidian.R;
import com.milaren.kuaidian.ui.activities.base.BaseActivity;
import com.milaren.kuaidian.util.NetUtils;

public class QuestionAndAnswerActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    @Override
    protected void getBundleExtras(Bundle bundle) {

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.ac_question_and_answer;
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void onNetworkConnected(NetUtils.NetType type) {

    }

    @Override
    protected void onNetworkDisConnected() {

    }

    private void initView() {
        titleBarContainerLeft.setOnClickListener(this);
        titleBarTextCenter.setText(R.string.setting_suggestion_feedback);

        Intent intent = getIntent();
        // The extra must hold a decimal integer string; a missing or non-numeric value makes
        // parseInt throw while the screen is being built.
        int questionType = Integer.parseInt(intent.getStringExtra("question_type"));

        TextView tvQuestion = (TextView) findViewById(R.id.tv_setting_question);
        // Makes the question text look bold through the paint, without a bold typeface.
        tvQuestion.getPaint().setFakeBoldText(true);
        TextView tvAnswer = (TextView) findViewById(R.id.tv_setting_answer);
        // initialize the question and answer content
        switch (questionType) {
            // Each case pairs one question id with its question and answer strings; the number in
            // the id matches the number in both strings.
            case R.id.tv_how_to_1:
                tvQuestion.setText(R.string.setting_sf_how_to_1);
                tvAnswer.setText(R.string.setting_sf_answer_1);
                break;
            case R.id.tv_how_to_2:
                tvQuestion.setText(R.string.setting_sf_how_to_2);
                tvAnswer.setText(R.string.setting_sf_answer_2);
                break;
            case R.id.tv_how_to_3:
                tvQuestion.setText(R.string.setting_sf_how_to_3);
                tvAnswer.setText(R.string.setting_sf_answer_3);
                break;
            case R.id.tv_how_to_4:
                tvQuestion.setText(R.string.setting_sf_how_to_4);
                tvAnswer.setText(R.string.setting_sf_answer_4);
                break;
            // An id that matches no case leaves both texts as the layout defines them.
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title_left_container:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
