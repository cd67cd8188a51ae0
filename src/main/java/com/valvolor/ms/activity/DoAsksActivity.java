/*
 * Runs a multi-question test screen. It posts for the test content, turns it into one ViewPager
 * page per question, and lets the user pick options, flip to an answer-card grid, and submit or
 * save. Questions are grouped under topics, so a flat 1-based currentIndex is mapped through
 * questionIndexes to a topic index and a question index inside that topic. The header views above
 * the pager show the topic of the current page. Picking an option writes its aid into the matching
 * answer-card entry, which buildResultParams later turns into the submitted string. buildPages has
 * to run before any page, option or player action, because those read questionIndexes and
 * pageViews.
 */
package com.valvolor.ms.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valvolor.ms.R;
import com.valvolor.ms.adapter.AnswerCardAdapter;
import com.valvolor.ms.adapter.AnswerPagerAdapter;
import com.valvolor.ms.http.HttpHelper;
import com.valvolor.ms.http.Result;
import com.valvolor.ms.http.ResponseCallback;
import com.valvolor.ms.base.BaseActivity;
import com.valvolor.ms.config.ApiUrls;
import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.dialog.MsgDialog;
import com.valvolor.ms.dialog.ResultDialog;
import com.valvolor.ms.datahandler.GetAnswerContent;
import com.valvolor.ms.f.StringCallback;
import com.valvolor.ms.util.CommonPlayer;
import com.valvolor.ms.util.ILog;
import com.valvolor.ms.util.ImageLoader;
import com.valvolor.ms.util.InternetTool;
import com.valvolor.ms.util.MyTransition;
import com.valvolor.ms.util.Tool;
import com.valvolor.ms.value.AnswerCardObject;
import com.valvolor.ms.value.AnswerChooseObject;
import com.valvolor.ms.value.AnswerContentObject;
import com.valvolor.ms.value.AnswerTopicObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_do_asks)
public class DoAsksActivity extends BaseActivity {
    @ViewInject(R.id.doAskLlQuestion)//主布局
    private LinearLayout questionLayout;
    @ViewInject(R.id.doAskLlTopic)//题目容器
    private LinearLayout topicLayout;
    @ViewInject(R.id.doAskTvTopic)///题目
    private TextView topicText;
    @ViewInject(R.id.doAskIvTopic)///题目图片
    private ImageView topicImage;
    @ViewInject(R.id.doAskRlPlayer)// 播放器布局
    private RelativeLayout playerLayout;
    @ViewInject(R.id.doAskIbPlay)//播放按钮
    private ImageButton playButton;
    @ViewInject(R.id.doAskTvMediaRunTime)//播放时间
    private TextView playingTimeText;
    @ViewInject(R.id.doAskTvMediaRunTimeCount)//播放总时长
    private TextView timeCountText;
    @ViewInject(R.id.doAskItemSbProcess)// /播放器进度条
    private SeekBar progressBar;
    @ViewInject(R.id.viewpager)
    private ViewPager viewPager;

    @ViewInject(R.id.doAskrlAnswerCard)
    private RelativeLayout answerCardLayout;
    @ViewInject(R.id.doAskGridView)
    private GridView answerGrid;

    @ViewInject(R.id.actionbar_second_title)
    private TextView titleText;
    @ViewInject(R.id.actionbar_second_left)
    private ImageButton leftButton;

    @ViewInject(R.id.actionbar_second_right_button)
    private ImageButton rightButton;
    @ViewInject(R.id.doAskBtnUp)
    private Button submitButton;

    @ViewInject(R.id.doAskTvClassName)
    private TextView classNameText;
    @ViewInject(R.id.doAskTvLessionName)
    private TextView lessonNameText;

    @ViewInject(R.id.doAskTvAskIndex)// 第几题
    private TextView askIndexText;
    @ViewInject(R.id.doAskTvAskCount)//一共几题
    private TextView askCountText;


    /**
     * One inflated page view per question, in pager order. The pager adapter is built over this
     * same list, so buildPages refills it in place and then notifies the adapter.
     */
    private ArrayList<View> pageViews = new ArrayList<>();
    private AnswerPagerAdapter pageAdapter;
    private String testId;//掉借口用的
    private int themeColor;//选中时 的 颜色
    private int normalColor;//正常 的 颜色
    private AnswerContentObject answerContent;//解析的数据
    private AnswerCardAdapter answerCardAdapter;
    private CommonPlayer audioPlayer;//音频播放器
    /**
     * Topic index that audioPlayer was created for. Each play tap compares it with the current
     * topic, so a player from another topic is stopped and replaced.
     */
    private int audioPlayerTopic;
    /**
     * Option rows of the page last rendered by showCurrentQuestion. The list is cleared and
     * refilled on each render, so the click listener restyles only the options of the question on
     * screen.
     */
    private ArrayList<View> answerItemViews = new ArrayList<>();
    private ResultDialog dialog;

    /**
     * Set to 1 by buildPages and to page index + 1 on each page change.
     */
    private int currentIndex = 0;// 当前题号，从1开始；0表示数据还没加载
    /**
     * Built in topic-major order. With topic 0 holding two questions and topic 1 holding three,
     * the list is 0-0, 0-1, 1-0, 1-1, 1-2, so slot 3 maps to topic 1, question 1.
     */
    private List<String> questionIndexes;//格式为1-1，正好是题目所在的索引
    /**
     * Pair for the question whose play button was last tapped. The background thread that starts
     * playback reads its topic index.
     */
    private int[] currentIndexes;//3-5转成int数组 存储
    private AnimationSet showAnimation;
    private AnimationSet hideAnimation;
    /**
     * Read and flipped by the right button toggle, and cleared by a grid cell click, to decide
     * whether the next toggle shows or hides the card.
     */
    private boolean answerCardShown = false;//答题卡
    /**
     * Set once the user has been told the paper is unfinished. While it is set, completing the
     * remaining answers switches straight to the answer card instead of paging on.
     */
    private boolean pendingSubmit = false;
    /**
     * Backing list of the grid adapter and the list that isAllAnswered and hasAnyAnswer scan. The
     * submit button and the card toggle refill it from answerContent before it is read.
     */
    private ArrayList<AnswerCardObject> answerCards = new ArrayList<>();
    private String scheduleId; //用来提交时 上传用
    private Boolean answered = false;//标记是否操作过，正常退出的时候就不用提示了；否则没保存的要保存

    private Boolean redo = false;//是否为重做，重做时退出不提示保存

    //确定提交和继续答题  1代表确定提交 2代表继续答题
    private StringCallback dialogCallback = new StringCallback() {
        @Override
        public void onResult(String result) {
            dialog.dismiss();
            if (Tool.isInteger(result)) {
                int r = Integer.parseInt(result.trim());
                if (r == 1) {//确定提交
                    submitPaper(false);
                } else if (r == 2) {//继续答题隐藏答题提交
                    onActionbarSecondRightButtonClick(null);
                }
            }
        }
    };


    //答题返回后，判断是看结果，还是自动保存
    private void onAnswerSelected(AnswerChooseObject chooseObject) {
        // Stores the chosen aid in the card slot of the current question, then picks the next
        // step. It jumps to the card when a pending submit is now complete, pages forward when
        // questions remain, or on the last question shows the card with a finish or continue
        // dialog.
        if (chooseObject != null) {
            if (answerContent.getQcount() >= currentIndex) {// 防止数组越界
                answerContent.getAnswercard().get(currentIndex - 1).setAid(chooseObject.getAid());
            }
            if (pendingSubmit && isAllAnswered()) {
                onActionbarSecondRightButtonClick(rightButton);///完成了所有题目就切换到答题卡
                sendDismissLoading();
            } else {
                // Rereads the pager position so currentIndex matches the visible page; read as a
                // 0-based pager index, it then names the next page. On question 2 of 5,
                // currentIndex becomes 2, the test 5 > 2 holds, and setCurrentItem(2) shows
                // question 3.
                currentIndex = viewPager.getCurrentItem() + 1;//下一题- 手动添加
                if (answerContent.getQcount() > currentIndex) {//下一题 - 不是最后的
                    //没答完题，滑到下一页
                    new Thread() {
                        public void run() {
                            try {
                                this.sleep(300);
                            } catch (InterruptedException e) {
                                ILog.e(getPageName(), "sleep error");
                            } finally {//ViewPager 必须在UI线程更新
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        viewPager.setCurrentItem(currentIndex);
                                    }
                                });
                            }
                        }
                    }.start();
                } else {
                    //rightButton的点击事件 在试卷和答题卡之间切换
                    onActionbarSecondRightButtonClick(rightButton);
                    // Reached on the last question, e.g. question 5 of 5, after the card has been
                    // toggled. Dialog type 2 offers to continue and arms pendingSubmit. Type 1
                    // offers the final submit and disarms it.
                    sendDismissLoading();
                    if (!isAllAnswered()) {//没完成全部题目
                        dialog = new ResultDialog(this, R.drawable.dialog_continue_xxh,
                                getResources().getString(R.string.do_ask_not_finish), 2, dialogCallback);
                        dialog.show();
                        pendingSubmit = true;
                    } else {
                        pendingSubmit = false;
                        dialog = new ResultDialog(this, R.drawable.dialog_updata_xxh,
                                getResources().getString(R.string.do_ask_updata), 1, dialogCallback);
                        dialog.show();
                    }
                }
            }
        }
    }

    //提交试卷
    private void submitPaper(final boolean save) {
        // Posts the test, lesson, class and user ids with the answers string, and save=true posts
        // a draft. On success the activity finishes in both cases, but the result screen opens
        // only for a final submit of a fully answered paper.
        RequestParams requestParams = new RequestParams(ApiUrls.postUnitTestUrl);
        requestParams.setMultipart(true);
        requestParams.addBodyParameter("tid", testId);
        requestParams.addBodyParameter("lesson_id", answerContent.getLesson_id());
        requestParams.addBodyParameter("class_id", MyDB.classInfo.getClass_id());
        requestParams.addBodyParameter("uid", MyDB.userId);
        requestParams.addBodyParameter("result_params", buildResultParams());


        // save is 0 only for a final submit with every card answered. A draft, or a final submit
        // with gaps, is sent as 1. isAllAnswered reads answerCards, so that list's contents at
        // call time decide the flag.
        if (!save && isAllAnswered()) {
            requestParams.addBodyParameter("save", "0");
        } else {
            requestParams.addBodyParameter("save", "1");
        }

        // schedule_id is only sent when the launching intent supplied one that passes
        // Tool.isStringEnable.
        if (Tool.isStringEnable(scheduleId)) {
            requestParams.addBodyParameter("schedule_id", scheduleId);
        }

        // The handle is kept in pendingRequest so onPause can cancel it.
        pendingRequest = HttpHelper.postForString(this, requestParams, true, new ResponseCallback.StringCallback() {
            @Override
            public void onError(Result<String> result) {
                ILog.e(getPageName(), result.getMessage());
                ILog.showMessageDialog(DoAsksActivity.this,"网络请求失败，请检查网络是否开启");
            }

            @Override
            public void onSuccess(String result) {
                if (InternetTool.getInstance().isSuccess(result)) {
                    // Same condition that chose save=0, evaluated again on the response. When it
                    // holds, the graded cards, right count, score and flag are parsed from the
                    // response body.
                    if (!save && isAllAnswered()) {//完成了所有题目
                        answerCards.clear();
                        answerCards.addAll(GetAnswerContent.getAnswercard(result));
                        int rightCount = GetAnswerContent.getRightCount(result);
                        int score = GetAnswerContent.getScore(result);
                        int flag = GetAnswerContent.getFlag(result);

                        ///跳转到答完题界面
                        Intent intent = new Intent(DoAsksActivity.this, DoAskResultActivity.class);
                        intent.putExtra("rightCount", rightCount);
                        intent.putExtra("score", score);
                        intent.putExtra("flag", flag);
                        // The graded cards reach the result screen through the shared MyDB field;
                        // only the three numbers travel as intent extras.
                        MyDB.answerCards = answerCards;
                        startActivity(intent);
                        ///提交了结果后看到结果界面
                        MyTransition.ComeIn(DoAsksActivity.this);
                    }
                    // Also reached for drafts, so saving from the exit prompt leaves the screen
                    // once the server reports success.
                    finish();
                } else {
                    ILog.showMessageDialog(DoAsksActivity.this,InternetTool.getInstance().getMsg(result) + "");
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * Scans answerCards, not answerContent, so callers refill it first. An empty list counts as
     * fully answered.
     */
    private boolean isAllAnswered() {
        for (int i = 0; i < answerCards.size(); i++) {
            if (!Tool.isStringEnable(answerCards.get(i).getAid())) {
                return false;
            }
        }
        return true;
    }

    /**
     * True as soon as one card in answerCards has an aid, and false for an empty list. The first
     * content load uses it to decide whether to offer resuming a partly done paper.
     */
    private boolean hasAnyAnswer() {
        for (AnswerCardObject obj : answerCards) {
            if (Tool.isStringEnable(obj.getAid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resets every option row of the current page to the unselected style, highlights the tapped
     * row, and marks the paper as changed so leaving prompts to save. It then hands the chosen
     * option to onAnswerSelected.
     */
    private View.OnClickListener answerClickListener = new View.OnClickListener() {//点击选项

        @Override
        public void onClick(View v) {
            for (View item : answerItemViews) {
                TextView tvIndex = (TextView) item.findViewById(R.id.answerItemTvIndex);//序号
                tvIndex.setBackgroundResource(R.drawable.shape_answer_item);
                tvIndex.setTextColor(themeColor);
                ((TextView) item.findViewById(R.id.answerItemTvDetail)).setTextColor(normalColor);// 选项
            }
            TextView tvIndex = (TextView) v.findViewById(R.id.answerItemTvIndex);
            tvIndex.setBackgroundResource(R.drawable.shape_answer_item_pre);
            tvIndex.setTextColor(Color.WHITE);
            ((TextView) v.findViewById(R.id.answerItemTvDetail)).setTextColor(themeColor);
            answered = true;
            // 这里得到的是选项的序号，从0开始，下面要保存到试题中去
            int index = (int) v.getTag();
            // currentIndex 是从1开始的，这里要-1
            int[] indexPair = getQuestionIndex(currentIndex - 1);
            // Example: on question 4 with slots 0-0, 0-1, 1-0, 1-1, slot 3 gives {1, 1}, so the
            // choices come from question 1 of topic 1, and a tag of 2 picks the third option.
            ArrayList<AnswerChooseObject> chooseList = answerContent.getTopicList().get(indexPair[0]).getQ_list().get(indexPair[1]).getAnswer();
            onAnswerSelected(chooseList.get(index));
        }
    };


    /**
     * Requests the test content only when both the user id and the test id are present. Otherwise
     * it just reports through ILog.makeText, and no pages are built.
     */
    private void loadAnswerContent() {
        RequestParams requestParams = new RequestParams(ApiUrls.testOneTopicUrl);//获取测试题数据
        requestParams.setMultipart(true);
        if (Tool.isStringEnable( MyDB.userId)&& Tool.isStringEnable(testId)){
            requestParams.addBodyParameter("uid", MyDB.userId);
            requestParams.addBodyParameter("tid", testId);
            requestParams.addBodyParameter("class_id", MyDB.classInfo.getClass_id());
            pendingRequest = HttpHelper.postForString(this, requestParams, true, new ResponseCallback.StringCallback() {
                @Override
                public void onError(Result<String> result) {
                    ILog.e(getPageName(), result.getMessage());
                    ILog.showMessageDialog(DoAsksActivity.this,"网络请求失败，请检查网络是否开启");
                }

                @Override
                public void onSuccess(String result) {
                    ILog.print("URL_DOASK_Get_test_one_topic  onResponse:" + result);
                    answerContent = GetAnswerContent.getAnswerContent(result);
                    // currentIndex is still 0 only on the first load. A reload after resetTest
                    // finds it above 0, so it skips buildPages and the resume prompt but still
                    // replaces answerContent.
                    if (currentIndex <= 0 && answerContent != null) {
                        buildPages();
                        // hasAnyAnswer reads answerCards, which buildPages has just filled;
                        // swapping these two calls would always see an empty list.
                        if (hasAnyAnswer()) {//有答过的

                            showResumeDialog();

                        }
                    }
                    // Runs even when pages were not rebuilt, which redraws the current question
                    // from the newly parsed content.
                    showCurrentQuestion();
                }

                @Override
                public void onFinished() {

                }

            });
        }else {
            ILog.makeText("无法获取试题");
        }
    }

    /**
     * Asks the server where the user stopped and jumps the pager there without animation.
     * continue_index is 1-based, so index 4 shows pager item 3. A response without the key leaves
     * the pager where it is.
     */
    private void continueTest() {
        sendShowLoading();
        //得到continue_index 读取上次做题的位置。
        RequestParams requestParams = new RequestParams(ApiUrls.continueViewUrl);
        requestParams.setMultipart(true);
        requestParams.addBodyParameter("tid", testId);
        requestParams.addBodyParameter("uid", MyDB.userId);
        pendingRequest = HttpHelper.postForString(this, requestParams, true, new ResponseCallback.StringCallback() {
            @Override
            public void onError(Result<String> result) {
                ILog.e(getPageName(), result.getMessage());
                ILog.showMessageDialog(DoAsksActivity.this,"网络请求失败，请检查网络是否开启");
            }

            @Override
            public void onSuccess(String result) {
                ILog.print("URL_PERSION_ContinueView  onResponse:" + result);
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.has("continue_index")) {
                        currentIndex = obj.getInt("continue_index");// 这个index是题目的序号，从1开始
                        viewPager.setCurrentItem(currentIndex - 1, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Dismissed after the parse attempt, so a malformed body still clears the loading
                // indicator started above.
                sendDismissLoading();
            }

            @Override
            public void onFinished() {

            }

        });

    }

    /**
     * Sends the back arrow through the same exit prompt as the hardware back key.
     */
    @Event(value = {R.id.actionbar_second_left})//返回按钮事件
    private void onActionbarSecondLeftClick(View v) {
        finishWithAnimation();
    }

    @Event(value = R.id.actionbar_second_right_button)//答题卡/试卷切换
    private void onActionbarSecondRightButtonClick(View v) {
        // Does nothing until content with at least one card is loaded. Showing the card refills
        // answerCards from the content and refreshes the grid, so the card reflects choices made
        // since the last toggle.
        if (answerContent != null && answerContent.getAnswercard().size() > 0) {
            if (!answerCardShown) {///把试卷隐藏掉，直接取出答题卡
                titleText.setText("答题卡");
                answerCardShown = true;
                answerCards.clear();
                answerCards.addAll(answerContent.getAnswercard());
                answerCardAdapter.notifyDataSetChanged();
                leftButton.setVisibility(View.INVISIBLE);
                // The show animation's start listener makes the card visible and its end listener
                // hides the question layout, so both stay on screen during the 500 ms scale.
                answerCardLayout.startAnimation(showAnimation);
                submitButton.setText("提交试卷");
            } else {///把答题卡隐藏掉，直接取出试卷
                titleText.setText("一课一练");
                answerCardShown = false;
                questionLayout.setVisibility(View.VISIBLE);
                leftButton.setVisibility(View.VISIBLE);
                // Here the questions are made visible first, and the card is set to GONE only when
                // the hide animation ends.
                answerCardLayout.startAnimation(hideAnimation);
            }
        }
    }

    /**
     * Refills answerCards from the loaded content before checking, since isAllAnswered only scans
     * that list. Unanswered questions bring up the continue dialog and arm pendingSubmit;
     * otherwise the paper is submitted as final.
     */
    @Event(R.id.doAskBtnUp)//提交试卷
    private void onDoAskBtnUpClick(View v) {
        answerCards.clear();
        answerCards.addAll(answerContent.getAnswercard());
        if (!isAllAnswered()) {
            dialog = new ResultDialog(this, R.drawable.dialog_continue_xxh, getResources().getString(R.string.do_ask_not_finish), 2, dialogCallback);
            dialog.show();
            pendingSubmit = true;
        } else {
            submitPaper(false);
        }
    }

    /**
     * The cell position is used directly as the pager index, so cell 0 opens question 1. The card
     * is hidden at once with no animation, unlike the right button path.
     */
    @Event(type = AdapterView.OnItemClickListener.class, value = R.id.doAskGridView)//答题卡中，每一个序号的点击方法
    private void onDoAskGridViewClick(AdapterView<?> parent, View view, int position, long id) {
        viewPager.setCurrentItem(position, false);
        titleText.setText("一课一练");
        answerCardShown = false;
        leftButton.setVisibility(View.VISIBLE);
        questionLayout.setVisibility(View.VISIBLE);
        answerCardLayout.setVisibility(View.GONE);
    }

    /**
     * Toggles play and pause for the media of the current question's topic. When no player exists
     * and the topic has a media file, a new CommonPlayer is wired to the seek bar and the time
     * labels, and the URL is loaded on a background thread.
     */
    @Event(R.id.doAskIbPlay)//播放器点击方法
    private void onDoAskIbPlayClick(View v) {
        currentIndexes = getQuestionIndex(currentIndex - 1);
        // A player built for another topic's media is dropped, so this topic's media is loaded.
        if (audioPlayer != null && audioPlayerTopic != currentIndexes[0]) {
            audioPlayer.stop();
            audioPlayer = null;
        }
        if (audioPlayer != null && !audioPlayer.isPlaying()) {
            audioPlayer.play();
            playButton.setImageResource(R.drawable.media_to_pause_xxh);
        } else if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.pause();
            playButton.setImageResource(R.drawable.media_to_play_xxh);
        } else {
            if (Tool.isStringEnable(answerContent.getTopicList().get(currentIndexes[0]).getMediafile())) {
                audioPlayer = new CommonPlayer(progressBar);
                audioPlayerTopic = currentIndexes[0];
                audioPlayer.setTotalTimeView(timeCountText);
                audioPlayer.setPlayingTime(playingTimeText);
                // On completion the player is stopped and discarded, so the next tap builds a
                // fresh one.
                audioPlayer.setCompletionListener(new StringCallback() {
                    @Override
                    public void onResult(String result) {
                        playButton.setImageResource(R.drawable.media_to_play_xxh);
                        audioPlayer.stop();
                        audioPlayer = null;
                    }

                });
                // The icon switches to pause before playback begins, since playUrl runs on its own
                // thread.
                playButton.setImageResource(R.drawable.media_to_pause_xxh);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        audioPlayer.playUrl(answerContent.getTopicList().get(currentIndexes[0]).getMediafile());
                    }
                }).start();
            }
        }
    }

    void buildPages() { // 根据题目数量创建每一页的视图
        // 主要目的是解析题目的内容，为具体每道题目的索引和答题卡的内容做准备
        this.pageViews.clear();
        // Inflates qcount empty pages. Each page's content is filled by showCurrentQuestion when
        // that page becomes current.
        for (int i = 0; i < answerContent.getQcount(); i++) {
            View itemView = LayoutInflater.from(this).inflate(R.layout.adapter_doask_pageview, null);
            this.pageViews.add(itemView);
        }

        this.askCountText.setText("" + this.answerContent.getQcount());
        this.pageAdapter.notifyDataSetChanged();
        // Resets to the first question. A value above 0 is what makes later content loads skip
        // this method.
        this.currentIndex = 1;


        // Each entry is the topic index, a dash and the question index within that topic, so
        // getQuestionIndex can split it back.
        questionIndexes = new ArrayList<>();
        for (int i = 0; i < answerContent.getTopicList().size(); i++) {
            AnswerTopicObject topic = answerContent.getTopicList().get(i);
            for (int j = 0; j < topic.getQ_list().size(); j++) {
                questionIndexes.add(i + "-" + j);
            }
        }
        // Appended without clearing first. Only the first load reaches this method, when
        // currentIndex is still 0.
        answerCards.addAll(answerContent.getAnswercard());
    }

    /**
     * Builds the 500 ms card animations: a scale from zero to full size and back, pivoted at 90 %
     * of the parent's width and its top edge, so the card grows from and shrinks toward the top
     * right. fillAfter keeps the last frame, and each end listener clears the animation once
     * visibility has been set.
     */
    private void initAnimations() {
        Animation showScale = new ScaleAnimation
                (0f, 1f,
                        0f, 1f,
                        Animation.RELATIVE_TO_PARENT, 0.9f,
                        Animation.RELATIVE_TO_PARENT, 0);
        showScale.setDuration(500);
        showScale.setFillAfter(true);
        this.showAnimation = new AnimationSet(false);
        this.showAnimation.addAnimation(showScale);
        this.showAnimation.setFillAfter(true);

        Animation hideScale = new ScaleAnimation
                (1f, 0f,
                        1f, 0f,
                        Animation.RELATIVE_TO_PARENT, 0.9f,
                        Animation.RELATIVE_TO_PARENT, 0);
        hideScale.setDuration(500);
        hideScale.setFillAfter(true);
        this.hideAnimation = new AnimationSet(false);
        this.hideAnimation.addAnimation(hideScale);
        this.hideAnimation.setFillAfter(true);
        this.hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                answerCardLayout.setVisibility(View.GONE);
                hideAnimation.cancel();
                answerCardLayout.clearAnimation();
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        this.showAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                questionLayout.setVisibility(View.INVISIBLE);
                showAnimation.cancel();
                answerCardLayout.clearAnimation();
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
                answerCardLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showCurrentQuestion() { // 里面的index是另一种形式，为数组的索引，需要自己计算
        // Renders the shared topic header, its first image and the player row above the pager. It
        // then fills this page's number, question text, first image and a fresh set of option
        // rows. It is skipped when there is no content or currentIndex is past the last page.
        if (answerContent != null && pageViews != null && currentIndex <= pageViews.size()) {

            View itemView = pageViews.get(currentIndex - 1);
            int[] qIndex = getQuestionIndex(currentIndex - 1);
            if (qIndex != null && qIndex.length == 2) {
                int i = qIndex[0];
                int j = qIndex[1];

                this.topicText.setText(Html.fromHtml(answerContent.getTopicList().get(i).getTopic() + ""));// 题目
                if (answerContent.getTopicList().get(i).getTopic_img_list() != null && answerContent.getTopicList().get(i).getTopic_img_list().size() > 0) {
                    // 只显示第一张图片
                    topicImage.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().disPlayImageFixXY(answerContent.getTopicList().get(i).getTopic_img_list().get(0), topicImage);
                } else {
                    topicImage.setVisibility(View.GONE);
                }

                // The player row is shown only when the topic has a media file; the play button
                // reads the same field.
                if (Tool.isStringEnable(answerContent.getTopicList().get(i).getMediafile())) // 播放器
                    playerLayout.setVisibility(View.VISIBLE);
                else
                    playerLayout.setVisibility(View.GONE);

                TextView topicIndexText = (TextView) itemView.findViewById(R.id.doAskItemTvQuestionIndex);// 几题，1-n
                topicIndexText.setText(currentIndex + "");
                topicIndexText.setVisibility(View.VISIBLE);

                TextView doAskItemTvName = (TextView) itemView.findViewById(R.id.doAskItemTvName);// 每一道小题的题目
                LinearLayout layoutView = (LinearLayout) itemView.findViewById(R.id.doAskItemLlAnswer);
                ImageView doAskReviewIvName = (ImageView) itemView.findViewById(R.id.doAskReviewIvName);
                // Old option rows are removed, because this runs again each time the page becomes
                // current.
                layoutView.removeAllViews();
                AnswerCardObject item = null;
                // The card entry for this slot supplies the previously chosen aid, which is used
                // below to pre-highlight that option.
                if (currentIndex <= answerContent.getAnswercard().size()) {
                    item = answerContent.getAnswercard().get(currentIndex - 1);
                }
                ArrayList<AnswerChooseObject> chooseList = answerContent.getTopicList().get(i).getQ_list().get(j).getAnswer();
                if (!Tool.isStringEnable(answerContent.getTopicList().get(i).getQ_list().get(j).getQuestion().getQuestion())) {
                    doAskItemTvName.setVisibility(View.GONE);
                } else {
                    doAskItemTvName.setText(Html.fromHtml(answerContent.getTopicList().get(i).getQ_list().get(j).getQuestion().getQuestion() + ""));// 题目，这里是每一道小题的题目；
                    doAskItemTvName.setVisibility(View.VISIBLE);
                }

                if (answerContent.getTopicList().get(i).getQ_list().get(j).getQuestion().getImg_list() != null && answerContent.getTopicList().get(i).getQ_list().get(j).getQuestion().getImg_list().size() > 0) {
                    ImageLoader.getInstance().disPlayImageFixXY(answerContent.getTopicList().get(i).getQ_list().get(j).getQuestion().getImg_list().get(0), doAskReviewIvName);
                    // 注意：这里只显示第一张图片
                    doAskReviewIvName.setVisibility(View.VISIBLE);
                } else {
                    doAskReviewIvName.setVisibility(View.GONE);
                }
                answerContent.getTopicList().get(i).getQ_list().get(j).getQuestion().getId();

                if (chooseList != null) {
                    // answerItemViews now holds only this page's options, which
                    // answerClickListener restyles.
                    answerItemViews.clear();
                    for (int k = 0; k < chooseList.size(); k++) {//选项a,b,c,d
                        View subItemView = LayoutInflater.from(this).inflate(R.layout.adapter_doask_pageview_answer_item, null);
                        TextView doAskItemIndex = (TextView) subItemView.findViewById(R.id.answerItemTvIndex);
                        TextView doAskItemDetail = (TextView) subItemView.findViewById(R.id.answerItemTvDetail);
                        doAskItemIndex.setText((k + 1) + "");
                        answerItemViews.add(subItemView);
                        doAskItemDetail.setText(chooseList.get(k).getAnswer() + "");
                        subItemView.setPadding(0, (int) Tool.getPxByDp(this, 9), 0, (int) Tool.getPxByDp(this, 9));
                        // The tag is the 0-based option index k. The click listener reads it back
                        // to pick chooseList.get(k).
                        subItemView.setTag(k);
                        subItemView.setOnClickListener(this.answerClickListener);
                        ///如果已经选择过答案，则把选择过的答案高亮
                        if (item != null && chooseList.get(k).getAid().equals(item.getAid())) {
                            doAskItemIndex.setBackgroundResource(R.drawable.shape_answer_item_pre);
                            doAskItemIndex.setTextColor(Color.WHITE);
                            doAskItemDetail.setTextColor(themeColor);
                        }

                        layoutView.addView(subItemView);
                    }

                }
            }
        }
    }

    /**
     * Writes each card that has both a question id and an aid as a quoted qid, a colon and the
     * unquoted aid. Two answered cards with ids 11 and 12 and aids 40 and 41 give
     * {"11":40,"12":41}.
     */
    private String buildResultParams() {
        String json = "{";
        for (AnswerCardObject item : answerContent.getAnswercard()) {
            if (Tool.isStringEnable(item.getAid()) && Tool.isStringEnable(item.getQ_qid())) {
                json += "\"";
                json += item.getQ_qid();
                json += "\"";
                json += ":";
                json += item.getAid();
                json += ",";
            }
        }
        // Cuts the last character, which is the trailing comma when at least one pair was written,
        // and then closes the brace.
        json = json.substring(0, json.length() - 1) + "}";
        ILog.print("json::"+json);
        return json;
    }

    /**
     * Maps a 0-based slot to {topic index, question index} by splitting its questionIndexes entry,
     * e.g. "1-2" gives {1, 2}. An entry that does not split into two parts yields null. The slot
     * must lie within the list.
     */
    int[] getQuestionIndex(int slot) {
        String key = questionIndexes.get(slot);
        String[] parts = key.split("-");
        if (parts != null && parts.length == 2) {
            return new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1])};
        }
        return null;
    }

    @Override
    public void finishWithAnimation() {
        // Prompts only when an option was tapped and the paper is not a redo. Saving submits a
        // draft, which finishes the activity once the server reports success. Quitting finishes at
        // once with the exit transition.
        if (answered&&!redo) {
            new MsgDialog(this).setMessage("你有未保存的试卷，是否保存后再退出？").setLeftButton("保存", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitPaper(true);
                }
            }).setRightButton("退出", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    MyTransition.ComeOut(DoAsksActivity.this);
                }
            }).show();
        } else {
            super.finishWithAnimation();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String lessonName = "";
        // Intent extras supply the test id, lesson name, schedule id and redo flag. The test id is
        // also published through MyDB for other screens.
        if (getIntent().hasExtra("test")) {
            testId = getIntent().getStringExtra("test");
        }
        if (getIntent().hasExtra("lessionName")) {
            lessonName = getIntent().getStringExtra("lessionName");
        }
        // With no test id, the user is told the exercise is not uploaded yet and the exit path
        // runs. Since nothing has been answered, no save prompt appears.
        if (!Tool.isStringEnable(testId)) {
            ILog.showMessageDialog(this,"练习题尚未上传，请稍后再试");
            finishWithAnimation();
        }
        if (getIntent().hasExtra("schedule_id")) {
            scheduleId = getIntent().getStringExtra("schedule_id");
        }
        if (getIntent().hasExtra("isRedo")) {
            redo = getIntent().getBooleanExtra("isRedo",false);
        }
        MyDB.currentTestId = testId;

        titleText.setText("一课一练");
        rightButton.setImageResource(R.drawable.answer_card_xxh);
        rightButton.setVisibility(View.VISIBLE);
        this.themeColor = getResources().getColor(R.color.main_list_time_text_theme3);
        this.normalColor = getResources().getColor(R.color.personer_fragment_text);
        this.askIndexText.setText("1");
        // The adapter wraps pageViews, which is still empty at this point; buildPages fills it
        // after the content arrives.
        this.pageAdapter = new AnswerPagerAdapter(this.pageViews);
        this.viewPager.setAdapter(this.pageAdapter);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Fades the topic header across a swipe. Alpha falls from 1 to 0 over the first
                // half of the offset and rises back over the second: offset 0.25 gives 0.5, 0.5
                // gives 0, and 0.75 gives 0.5.
                if ((positionOffset > 0.0F) && (positionOffset <= 0.5F)) {
                    topicLayout.setAlpha(1.0F - positionOffset * 2.0F);
                } else if (positionOffset > 0.5F) {
                    topicLayout.setAlpha(positionOffset * 2.0F - 1.0F);
                } else if (positionOffset == 0.0F) {
                    topicLayout.setAlpha(1.0F);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Converts the 0-based position to the 1-based currentIndex before rendering,
                // since showCurrentQuestion and the option listener both read it.
                currentIndex = (position + 1);
                askIndexText.setText(currentIndex + "");
                showCurrentQuestion();
                sendDismissLoading();
            }
        });

        if ((MyDB.classInfo != null) && Tool.isStringEnable(MyDB.classInfo.getTitle()))
            this.classNameText.setText(MyDB.classInfo.getTitle());
        else
            this.classNameText.setText("");
        this.lessonNameText.setText(lessonName);
        this.answerGrid.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The grid adapter shares the answerCards list, so refilling that list and notifying the
        // adapter updates the card.
        this.answerCardAdapter = new AnswerCardAdapter(this, this.answerCards);
        this.answerGrid.setAdapter(this.answerCardAdapter);
        Drawable thumb = getResources().getDrawable(R.drawable.seekbar_point);
        this.progressBar.setThumb(thumb);
        this.progressBar.setOnSeekBarChangeListener(new ProgressSeekListener());

        this.initAnimations();
        loadAnswerContent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any player so audio does not outlive the screen. Any result dialog still showing
        // is dismissed, and the field is cleared.
        if (this.audioPlayer != null) {
            this.audioPlayer.stop();
            this.audioPlayer = null;
        }
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
        this.dialog = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns false after starting the exit path; other keys keep the default handling
        // and its result.
        boolean handled = false;
        // Back never reaches super.onKeyDown, so leaving always goes through finishWithAnimation
        // and its prompt.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithAnimation();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback is paused and the icon reset, so returning shows a play button. The request
        // held in pendingRequest is cancelled.
        if ((this.audioPlayer != null) && (this.audioPlayer.isPlaying())) {
            this.audioPlayer.pause();
            this.playButton.setImageResource(R.drawable.media_to_play_xxh);
        }
        if (this.pendingRequest != null)
            this.pendingRequest.cancel();
    }

    /**
     * Offers to resume at the server's saved position or to restart. Each choice only starts a
     * request; the current page stays as it is until that request answers.
     */
    void showResumeDialog() {
        final MsgDialog dialog = new MsgDialog(this);
        dialog.setMessage("您上次答题试卷没有做完，是否需要继续答题？");
        dialog.setLeftButton("继续做题", new View.OnClickListener() {
            public void onClick(View v) {
                continueTest();
            }
        });
        dialog.setRightButton("重新开始", new View.OnClickListener() {
            public void onClick(View v) {
                resetTest();
            }
        });
        dialog.show();
    }

    private void resetTest() {
        // Asks the server to clear this test's answers, then reloads the content on success. The
        // whole reset is skipped when no class info is held. The reload keeps currentIndex, so the
        // pages are not rebuilt.
        RequestParams requestParams = new RequestParams(ApiUrls.redoTestUrl);
        requestParams.setMultipart(true);
        if (MyDB.classInfo!=null){
            requestParams.addBodyParameter("class_id", MyDB.classInfo.getClass_id());
            requestParams.addBodyParameter("uid", MyDB.userId);
            requestParams.addBodyParameter("tid", testId);
            pendingRequest = HttpHelper.postForString(this, requestParams, true, new ResponseCallback.StringCallback() {
                @Override
                public void onError(Result<String> result) {
                    ILog.showMessageDialog(DoAsksActivity.this,"重置失败");
                }

                @Override
                public void onSuccess(String result) {
                    sendDismissLoading();
                    ILog.print("URL_DOASK_ReDoTest  onResponse:" + result);
                    if (InternetTool.getInstance().isSuccess(result)) {
                        loadAnswerContent();
                    } else {
                        ILog.showMessageDialog(DoAsksActivity.this,"重置失败");
                    }
                }

                @Override
                public void onFinished() {

                }
            });

        }
    }

    /**
     * Maps seek bar progress to a media position and seeks only when the drag ends. For example, a
     * 120000 ms track at progress 25 of 100 gives 30000 ms.
     */
    class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
        int seekPosition;

        ProgressSeekListener() {
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (audioPlayer != null)
                this.seekPosition = ((int) audioPlayer.mediaPlayer.getDuration()) * progress / seekBar.getMax();
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        /**
         * Seeks once, at release, to the position computed on the last progress change. Nothing
         * happens when no player exists.
         */
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (audioPlayer != null)
                audioPlayer.mediaPlayer.seekTo(this.seekPosition);
        }
    }
}
