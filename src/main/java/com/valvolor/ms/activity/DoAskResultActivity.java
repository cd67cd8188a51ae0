/*
 * Shows the result of an answered test and lets the user review the answers. onCreate requires
 * MyDB.answerCards, copies it into answerCards for the grid, and reads the flag, rightCount and
 * score extras to choose a dialog and a message. Each review action puts the chosen cards into
 * MyDB.answerCardsBackup and opens DoAskReviewActivity: type 1 for one tapped card, 2 for wrong
 * answers, 3 for all. onDestroy clears MyDB.answerCards, so a later launch needs a fresh set.
 */
package com.valvolor.ms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.valvolor.ms.R;
import com.valvolor.ms.adapter.AnswerCardResultAdapter;
import com.valvolor.ms.base.BaseActivity;
import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.config.PageKeys;
import com.valvolor.ms.dialog.ResultDialog;
import com.valvolor.ms.util.ILog;
import com.valvolor.ms.util.MyTransition;
import com.valvolor.ms.value.AnswerCardObject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 答题后成绩显示界面
 */
@ContentView(R.layout.activity_do_ask_result)
public class DoAskResultActivity extends BaseActivity {

    private ArrayList<AnswerCardObject> answerCards = new ArrayList<>();
    private ResultDialog resultDialog;

    @SuppressWarnings("unused")
    @Event(R.id.actionbar_second_left_layout)
    private void onActionbarSecondLeftClick(View v) {
        finishWithAnimation();
    }

    @SuppressWarnings("unused")
    @Event(R.id.do_ask_result_btn1)
    private void onDoAskResultBtn1Click(View v) {
        MobclickAgent.onEvent(this, PageKeys.lookWrongTestPage);
        // Collects the cards with q_status 2, the status this screen reviews as wrong. If none are
        // found, the all-correct toast is shown instead of opening the review.
        MyDB.answerCardsBackup = new ArrayList<>();
        for (AnswerCardObject card : answerCards)
            if (card.getQ_status() == 2)
                MyDB.answerCardsBackup.add(card);

        if (MyDB.answerCardsBackup != null
                && MyDB.answerCardsBackup.size() > 0) {

            Intent intent = new Intent(DoAskResultActivity.this, DoAskReviewActivity.class);
            intent.putExtra("type", 2);
            startActivity(intent);
            MyTransition.ComeIn(DoAskResultActivity.this);
        } else {

            ILog.makeText("恭喜你，都答对了，没有错题");
        }
    }

    @SuppressWarnings("unused")
    @Event(R.id.do_ask_result_btn2)
    private void onDoAskResultBtn2Click(View v) {
        MobclickAgent.onEvent(this, PageKeys.lookAllTestPage);
        // Hands over this activity's own list rather than a copy, unlike the other two actions,
        // which build new lists.
        MyDB.answerCardsBackup = answerCards;

        Intent intent = new Intent(DoAskResultActivity.this, DoAskReviewActivity.class);
        intent.putExtra("type", 3);
        startActivity(intent);
        MyTransition.ComeIn(DoAskResultActivity.this);
    }

    @SuppressWarnings({"unused", "rawtypes"})
    @Event(value = R.id.doAskResultGridView, type = AdapterView.OnItemClickListener.class)
    private void onDoAskResultGridViewItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Only the tapped card is passed. position indexes answerCards, the same list the grid
        // adapter was given.
        MyDB.answerCardsBackup = new ArrayList<>();
        MyDB.answerCardsBackup.add(answerCards.get(position));

        Intent intent = new Intent(DoAskResultActivity.this, DoAskReviewActivity.class);
        intent.putExtra("type", 1);
        startActivity(intent);
        MyTransition.ComeIn(DoAskResultActivity.this);
    }

    @ViewInject(R.id.actionbar_second_title)
    private TextView titleText;
    @ViewInject(R.id.do_ask_result_msg_tv)
    private TextView msgText;
    @ViewInject(R.id.do_ask_result_tv)
    private TextView scoreText;
    @ViewInject(R.id.doAskResultGridView)
    private GridView answerGrid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without MyDB.answerCards there is nothing to show, so the screen closes at once.
        if (MyDB.answerCards == null) {
            finishWithAnimation();
            return;
        }

        titleText.setText(getResources().getString(R.string.title_activity_doask_result));
        // flag stays 2 when the extra is absent, and 2 suppresses the result dialog; any other
        // value shows it.
        int flag = 2;
        if (getIntent().hasExtra("flag"))
            flag = getIntent().getIntExtra("flag", 1);
        int rightCount = 0;
        if (getIntent().hasExtra("rightCount"))
            rightCount = getIntent().getIntExtra("rightCount", 0);
        int score = 0;
        if (getIntent().hasExtra("score"))
            score = getIntent().getIntExtra("score", 0);
        scoreText.setText("" + rightCount);

        if (flag != 2) {
            // 80 or more right shows the above80 dialog, formatted with rightCount and score, so
            // 85 qualifies; 79 or fewer shows the below80 dialog.
            if (rightCount >= 80) {

                resultDialog = new ResultDialog(this,
                        R.drawable.dialog_updata_xxh, String.format(
                        getResources().getString(
                                R.string.do_ask_result_above80),
                        rightCount, score));
                resultDialog.show();
            } else {

                resultDialog = new ResultDialog(this,
                        R.drawable.dialog_img_2_xxh, getResources()
                        .getString(R.string.do_ask_result_below80));
                resultDialog.show();
            }
        }

        // The tiers are 100, 80–99, 60–79, 30–59 and 0–29; for example, 65 gives the 60 message. A
        // count outside 0–100 matches no branch and keeps the initial 100 message.
        String msg = getString(R.string.do_ask_result_scroe_100);
        if (rightCount == 100) {

            msg = getString(R.string.do_ask_result_scroe_100);
        } else if (rightCount >= 80 && rightCount <= 99) {

            msg = getString(R.string.do_ask_result_scroe_80);
        } else if (rightCount >= 60 && rightCount <= 79) {

            msg = getString(R.string.do_ask_result_scroe_60);
        } else if (rightCount >= 30 && rightCount <= 59) {

            msg = getString(R.string.do_ask_result_scroe_30);
        } else if (rightCount >= 0 && rightCount <= 29) {

            msg = getString(R.string.do_ask_result_scroe_0);
        }
        msgText.setText(msg);

        // Clears any earlier review selection and sets MyDB.listsStale once this test's result is
        // shown.
        MyDB.answerCardsBackup = null;
        MyDB.listsStale = true;


        answerCards.clear();
        answerCards.addAll(MyDB.answerCards);

        answerGrid.setOverScrollMode(View.OVER_SCROLL_NEVER);

        AnswerCardResultAdapter adapter = new AnswerCardResultAdapter(this, answerCards);
        answerGrid.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the shared cards here, which is why onCreate must check them for null. The
        // dialog is dismissed so it is not left attached to a destroyed activity.
        MyDB.answerCards = null;
        if (resultDialog != null)
            resultDialog.dismiss();
        resultDialog = null;
    }
}
