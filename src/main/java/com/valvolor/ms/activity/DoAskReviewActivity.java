/*
 * Shows a review of an answered test paper as a swipeable pager with one page per question. It
 * posts the user, test and class ids from MyDB, parses the reply into answerContent, and then
 * builds empty pages. These pages are filled one at a time by refreshPage. The first fill happens
 * after loading and each later one when a page is selected. Each page can be tied to one answer
 * card in MyDB.answerCardsBackup, and that card's 1-based index picks the question in the paper;
 * without that list, page n shows question n. The topic area above the pager, with its text, image
 * and audio player, is shared by all pages and is rewritten on every refresh. questionKeys turns a
 * flat question number into a topic and question index pair.
 */
package com.valvolor.ms.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valvolor.ms.R;
import com.valvolor.ms.adapter.AnswerPagerAdapter;
import com.valvolor.ms.http.Result;
import com.valvolor.ms.http.ResponseCallback;
import com.valvolor.ms.http.HttpHelper;
import com.valvolor.ms.base.BaseActivity;
import com.valvolor.ms.config.ApiUrls;
import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.datahandler.GetAnswerContent;
import com.valvolor.ms.f.StringCallback;
import com.valvolor.ms.util.CommonPlayer;
import com.valvolor.ms.util.ILog;
import com.valvolor.ms.util.ImageLoader;
import com.valvolor.ms.util.MyTransition;
import com.valvolor.ms.util.Tool;
import com.valvolor.ms.value.AnswerCardObject;
import com.valvolor.ms.value.AnswerChooseObject;
import com.valvolor.ms.value.AnswerContentObject;
import com.valvolor.ms.view.QuestionPageTransformer;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_do_ask_review)
public class DoAskReviewActivity extends BaseActivity {

    /**
     * 选择顶部布局
     **/
    @ViewInject(R.id.topic_lv)
    private LinearLayout topicLayout;
    @ViewInject(R.id.doAskReviewTvAskIndex)
    private TextView indexText;
    @ViewInject(R.id.doAskReviewTvAskCount)
    private TextView countText;
    @ViewInject(R.id.doAskReviewTvTopic)
    private TextView topicText;
    @ViewInject(R.id.doAskReviewIvTopic)
    private ImageView topicImage;
    @ViewInject(R.id.doAskReviewRlPlayer)
    private RelativeLayout playerLayout;
    @ViewInject(R.id.doAskReviewIbPlay)
    private ImageButton playButton;
    @ViewInject(R.id.doAskReviewTvMediaRunTime)
    private TextView runTimeText;
    @ViewInject(R.id.doAskReviewTvMediaRunTimeCount)
    private TextView runTimeCountText;
    @ViewInject(R.id.doAskReviewItemSbProcess)
    private SeekBar seekBar;

    /**
     * 答题页面
     **/
    @ViewInject(R.id.viewpager)
    private ViewPager viewPager;
    /**
     * Empty inflated page layouts, one per question, shared with pagerAdapter by reference so
     * clearing and refilling this list changes the pager's content.
     */
    private ArrayList<View> pageViews = new ArrayList<View>();
    private AnswerPagerAdapter pagerAdapter;

    @ViewInject(R.id.actionbar_second_title)
    private TextView titleText;

    /**
     * Parsed paper; stays null until a successful response parses, and refreshPage returns early
     * while it is null.
     */
    private AnswerContentObject answerContent;

    /**
     * 当前题号，从1开始
     **/
    private int questionNumber;

    /**
     * Topic and question indexes computed on the last play press; the playback thread reads this
     * field to pick the media URL.
     */
    private int[] currentIndexes;
    /**
     * Position of the selected pager page, used to index MyDB.answerCardsBackup.
     */
    private int pageIndex;
    private CommonPlayer player;
    /**
     * Topic index whose media the current player was built for, compared on each play press to
     * drop a player for another topic.
     */
    private int playerTopic;

    /**
     * Entry k holds "topic-question" for the k-th question of the paper in topic order, built in
     * initPageViews.
     */
    private List<String> questionKeys;

    @Override
    public void finishWithAnimation() {
        // Finishes first, then runs the MyTransition.ComeOut exit transition for this activity.
        finish();
        MyTransition.ComeOut(this);
    }

    /**
     * 从服务器获取做题数据
     **/
    private void requestData() {
        // Multipart POST; it is only sent when both the user id and the current test id pass
        // Tool.isStringEnable, otherwise the user just gets a short message.
        RequestParams params = new RequestParams(ApiUrls.testOneTopicUrl);
        params.setMultipart(true);
        if (Tool.isStringEnable(MyDB.userId) && Tool.isStringEnable(MyDB.currentTestId)) {
            params.addBodyParameter("uid", MyDB.userId);
            params.addBodyParameter("tid", MyDB.currentTestId);
            // Reads MyDB.classInfo directly, so class info must already be set before this screen
            // requests data.
            params.addBodyParameter("class_id", MyDB.classInfo.getClass_id());
            // The returned request is kept in pendingRequest so onDestroy can cancel it if the
            // screen closes before the reply.
            pendingRequest = HttpHelper.postForString(this, params, true, new ResponseCallback.StringCallback() {

                @Override
                public void onFinished() {

                }


                @Override
                public void onError(Result<String> result) {
                    ILog.showMessageDialog(DoAskReviewActivity.this, "网络请求失败，请检查网络是否开启");
                }

                @Override
                public void onSuccess(String s) {
                    ILog.print("URL_DOASK_Get_test_one  onResponse:" + s);
                    // A reply that does not parse leaves answerContent null, and then the
                    // refreshPage call below returns without drawing anything.
                    answerContent = GetAnswerContent.getAnswerContent(s);
                    // questionNumber starts at 0 and never goes negative, so a parsed reply always
                    // builds the pages, which also resets questionNumber to 1 for the first
                    // refresh.
                    if (questionNumber >= 0 && answerContent != null) {
                        initPageViews();
                    }
                    refreshPage();
                }
            });
        } else {
            ILog.makeText("无法获取试题");
        }
    }

    /**
     * Fills the current page and the shared topic area for questionNumber. It first maps the page
     * to a paper question, then shows topic text, media, image, question, analysis, source and
     * options. The option list is rebuilt on every call.
     */
    private void refreshPage() {
        if (answerContent == null) {
            return;
        }
        if (pageViews == null) {
            return;
        }
        // Guards against a question number past the built pages; questionNumber is 1-based, so
        // page n is pageViews.get(n - 1).
        if (questionNumber > pageViews.size()) {
            return;
        }
        View view = pageViews.get(questionNumber - 1);
        int[] indexPair;
        // When a backup answer card exists for this page with a 1-based index, that index picks
        // the paper question; e.g. card index 7 gives getIndexPair(6). Otherwise the page number
        // itself is used.
        if (MyDB.answerCardsBackup != null && pageIndex >= 0 && MyDB.answerCardsBackup.get(pageIndex) != null
                && MyDB.answerCardsBackup.get(pageIndex).getIndex() >= 1) {
            indexPair = getIndexPair(MyDB.answerCardsBackup.get(pageIndex).getIndex() - 1);
        } else {
            indexPair = getIndexPair(questionNumber - 1);
        }
        if (indexPair == null || indexPair.length != 2) {
            return;
        }
        int topicIndex = indexPair[0];
        int questionIndex = indexPair[1];
        if (Tool.isStringEnable(answerContent.getTopicList().get(topicIndex).getTopic())) {
            topicText.setVisibility(View.VISIBLE);
            topicText.setText(Html.fromHtml("" + answerContent.getTopicList().get(topicIndex).getTopic()));
        } else {
            topicText.setVisibility(View.GONE);
        }
        // The player area is shown only when the topic's media file name contains "mp3".
        if (Tool.isStringEnable(answerContent.getTopicList().get(topicIndex).getMediafile()) && answerContent.getTopicList().get(topicIndex).getMediafile().contains("mp3")) {
            playerLayout.setVisibility(View.VISIBLE);
        } else {
            playerLayout.setVisibility(View.GONE);
        }
        if (answerContent.getTopicList().get(topicIndex).getTopic_img_list() == null
                || answerContent.getTopicList().get(topicIndex).getTopic_img_list().size() <= 0) {
            topicImage.setVisibility(View.GONE);
        } else {
            // Clears the previous topic's bitmap so it does not stay visible while the new image
            // loads; only the first image of the list is shown.
            topicImage.setImageBitmap(null);
            ImageLoader.getInstance().disPlayImageFixXY(answerContent.getTopicList().get(topicIndex).getTopic_img_list().get(0), topicImage);
            topicImage.setVisibility(View.VISIBLE);
        }
        TextView textViewQuestionIndex = (TextView) view.findViewById(R.id.doAskItemTvQuestionIndex);
        // Same card test as above, so the number shown on the page matches the question chosen
        // above rather than the page position.
        if (MyDB.answerCardsBackup != null && pageIndex >= 0 && MyDB.answerCardsBackup.get(pageIndex) != null
                && MyDB.answerCardsBackup.get(pageIndex).getIndex() >= 1) {
            textViewQuestionIndex.setText("" + MyDB.answerCardsBackup.get(pageIndex).getIndex());
        } else {
            textViewQuestionIndex.setText("" + (questionNumber));
        }
        textViewQuestionIndex.setVisibility(View.VISIBLE);
        TextView textViewQuestionName = (TextView) view.findViewById(R.id.doAskItemTvName);
        TextView textViewExplainContent = (TextView) view.findViewById(R.id.doAskItemTvAnswerDescription);
        TextView textViewAnswerComeFrom = (TextView) view.findViewById(R.id.doAskItemTvAnswerComeFrom);
        LinearLayout linearLayoutReview = (LinearLayout) view.findViewById(R.id.doAskItemLlReview);
        linearLayoutReview.setVisibility(View.VISIBLE);
        ImageView imageView = (ImageView) view.findViewById(R.id.doAskReviewIvName);
        LinearLayout linearLayoutQuestionNamePresent = (LinearLayout) view.findViewById(R.id.doAskItemLlReviewParsing);
        LinearLayout linearLayoutAnswerComeFrom = (LinearLayout) view.findViewById(R.id.doAskItemLlReviewComeFrom);
        LinearLayout linearLayoutAnswer = (LinearLayout) view.findViewById(R.id.doAskItemLlAnswer);
        // Options are re-inflated on every refresh, so old rows are removed first to avoid
        // duplicates when a page is shown again.
        linearLayoutAnswer.removeAllViews();
        AnswerCardObject item;
        // The answer card is taken with the same flat index as the question, so answercard entries
        // must follow the paper's question order.
        if (MyDB.answerCardsBackup != null && pageIndex >= 0 && MyDB.answerCardsBackup.get(pageIndex) != null
                && MyDB.answerCardsBackup.get(pageIndex).getIndex() >= 1) {
            item = answerContent.getAnswercard().get(MyDB.answerCardsBackup.get(pageIndex).getIndex() - 1);
        } else {
            item = answerContent.getAnswercard().get(questionNumber - 1);
        }
        ArrayList<AnswerChooseObject> listItemContent = answerContent.getTopicList().get(topicIndex).getQ_list().get(questionIndex).getAnswer();
        if (Tool.isStringEnable(answerContent.getTopicList().get(topicIndex).getQ_list().get(questionIndex).getQuestion().getQuestion())) {
            textViewQuestionName.setText(Html.fromHtml("" + answerContent.getTopicList().get(topicIndex).getQ_list().get(questionIndex).getQuestion().getQuestion()));
            textViewQuestionName.setVisibility(View.VISIBLE);
        } else {
            textViewQuestionName.setVisibility(View.GONE);
        }
        if (answerContent.getTopicList().get(topicIndex).getQ_list().get(questionIndex).getQuestion().getImg_list() == null
                || answerContent.getTopicList().get(topicIndex).getQ_list().get(questionIndex).getQuestion().getImg_list().size() <= 0) {
            imageView.setVisibility(View.GONE);
        } else {
            ImageLoader.getInstance().disPlayImageFixXY(answerContent.getTopicList().get(topicIndex).getQ_list().get(questionIndex).getQuestion().getImg_list().get(0), imageView);
            imageView.setVisibility(View.VISIBLE);
        }
        String answerExplain = answerContent.getTopicList().get(topicIndex).getQ_list().get(questionIndex).getQuestion().getAnalysis();
        // An analysis that is only "<br/>" or "&nbsp" counts as empty and hides the analysis
        // block.
        if (Tool.isStringEnable(answerExplain) && !answerExplain.trim().equals("<br/>") && !answerExplain.trim().equals("&nbsp")) {
            ILog.print("--|" + answerExplain + "|--");
            // A break is put before each 【解析】 unless the text opens with it, where 解 is at index
            // 1; e.g. "abc【解析】x" has 解 at 4 and becomes "abc<br/>【解析】x". Without brackets, plain
            // 解析 gets a break unless 解 is the first character.
            if (answerExplain.contains("【解析】")) {
                if (answerExplain.contains("解")) {
                    if (answerExplain.indexOf("解") != 1) {
                        answerExplain = answerExplain.replaceAll("【解析】", "<br/>【解析】");
                    }
                }
            } else {
                if (answerExplain.contains("解")) {
                    if (answerExplain.indexOf("解") != 0) {
                        answerExplain = answerExplain.replaceAll("解析", "<br/>解析");
                    }
                }
            }
            // Same rule for the translation heading: 【译文】 gets a leading break unless 译 sits at
            // index 1, and plain 译文 gets one unless 译 is the first character.
            if (answerExplain.contains("【译文】")) {
                if (answerExplain.contains("译")) {
                    if (answerExplain.indexOf("译") != 1) {
                        answerExplain = answerExplain.replaceAll("【译文】", "<br/>【译文】");
                    }
                }
            } else {
                if (answerExplain.contains("译")) {
                    if (answerExplain.indexOf("译") != 0) {
                        answerExplain = answerExplain.replaceAll("译文", "<br/>译文");
                    }
                }
            }
            linearLayoutQuestionNamePresent.setVisibility(View.VISIBLE);
        } else {
            linearLayoutQuestionNamePresent.setVisibility(View.GONE);
        }
        // The text is set even when the analysis block is hidden, so the view always holds this
        // question's analysis and never an earlier page's.
        textViewExplainContent.setText(Html.fromHtml("" + answerExplain));
        // The source line shows the paper's name, the same for every question.
        String answerComeFrom = answerContent.getName();
        if (Tool.isStringEnable(answerComeFrom)) {
            linearLayoutAnswerComeFrom.setVisibility(View.VISIBLE);
        } else {
            linearLayoutAnswerComeFrom.setVisibility(View.GONE);
        }
        textViewAnswerComeFrom.setText(Html.fromHtml("" + answerComeFrom));
        if (listItemContent != null) {
            for (int i = 0; i < listItemContent.size(); i++) {
                View itemContent = LayoutInflater.from(this).inflate(R.layout.adapter_doask_pageview_answer_item, null);
                TextView testIndex = (TextView) itemContent.findViewById(R.id.answerItemTvIndex);
                TextView testDetail = (TextView) itemContent.findViewById(R.id.answerItemTvDetail);
                ImageView itemBg = (ImageView) itemContent.findViewById(R.id.answerItemIvBg);
                ImageView itemImage = (ImageView) itemContent.findViewById(R.id.answerItemIvType);
                testIndex.setText("" + (i + 1));
                testDetail.setText("" + listItemContent.get(i).getAnswer());
                // Adds 5 dp of top and bottom padding, converted to pixels for this screen's
                // density.
                itemContent.setPadding(0, (int) Tool.getPxByDp(this, 5), 0, (int) Tool.getPxByDp(this, 5));
                itemContent.setTag(i);
                // An option whose aid matches the card's aid gets the wrong style and its number
                // is hidden.
                if (listItemContent.get(i).getAid().equals(item.getAid())) {
                    itemBg.setBackgroundResource(R.drawable.wrong_option_xxh);
                    itemImage.setImageResource(R.drawable.doask_review_wrong_xxh);
                    testIndex.setVisibility(View.INVISIBLE);
                } else {
                    testIndex.setVisibility(View.VISIBLE);
                }
                // Checked after the wrong style, so an option matching the card's s_aid always
                // ends in the right style, even when it also matches aid. The else branch restores
                // the number only for options that match neither.
                if (listItemContent.get(i).getAid().equals(item.getS_aid())) {
                    itemBg.setBackgroundResource(R.drawable.right_option_xxh);
                    itemImage.setImageResource(R.drawable.right_xxh);
                    testIndex.setVisibility(View.INVISIBLE);
                } else if (!listItemContent.get(i).getAid().equals(item.getAid())) {
                    testIndex.setVisibility(View.VISIBLE);
                }
                linearLayoutAnswer.addView(itemContent);
            }
        }
    }

    @Event(R.id.actionbar_second_left)
    private void onActionbarSecondLeftClick(View view) {
        finishWithAnimation();
    }

    @Event(R.id.doAskReviewIbPlay)
    private void onDoAskReviewIbPlayClick(View view) {
        // Uses the same page-to-question mapping as refreshPage so the media played belongs to the
        // topic on screen.
        if (MyDB.answerCardsBackup != null && pageIndex >= 0 && MyDB.answerCardsBackup.get(pageIndex) != null
                && MyDB.answerCardsBackup.get(pageIndex).getIndex() >= 1) {
            currentIndexes = getIndexPair(MyDB.answerCardsBackup.get(pageIndex).getIndex() - 1);
        } else {
            currentIndexes = getIndexPair(questionNumber - 1);
        }
        // A player built for another topic's media is dropped, so this topic's media is loaded.
        if (player != null && playerTopic != currentIndexes[0]) {
            player.stop();
            player = null;
        }

        // A live player toggles between play and pause and swaps the button icon; only a missing
        // player leads to building a new one.
        if (player != null && !player.isPlaying()) {
            player.play();
            playButton.setImageResource(R.drawable.media_to_pause_xxh);
        } else if (player != null && player.isPlaying()) {
            player.pause();
            playButton.setImageResource(R.drawable.media_to_play_xxh);
        } else {
            // A new player is built only when the topic has a media file; the button shows pause
            // at once, while the URL is loaded on a separate thread.
            if (Tool.isStringEnable(answerContent.getTopicList().get(currentIndexes[0]).getMediafile())) {
                player = new CommonPlayer(seekBar);
                playerTopic = currentIndexes[0];
                player.setTotalTimeView(runTimeCountText);
                player.setPlayingTime(runTimeText);
                player.setCompletionListener(new StringCallback() {

                    @Override
                    public void onResult(String result) {
                        // On completion the player is dropped, so the next press builds a fresh
                        // player and starts from the beginning.
                        playButton.setImageResource(R.drawable.media_to_play_xxh);
                        player.stop();
                        player = null;
                    }
                });
                playButton.setImageResource(R.drawable.media_to_pause_xxh);
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        player.playUrl(answerContent.getTopicList().get(currentIndexes[0]).getMediafile());
                    }
                }).start();
            }
        }
    }

    /**
     * 显示试卷
     **/
    void initPageViews() {
        // The page count comes from the backup card list when it is set, otherwise from the
        // paper's question count; e.g. 5 saved cards give 5 pages even if the paper has 40
        // questions.
        pageViews.clear();
        int count;
        if (MyDB.answerCardsBackup != null) {
            count = MyDB.answerCardsBackup.size();
        } else {
            count = answerContent.getQcount();
        }
        for (int i = 0; i < count; i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.adapter_doask_pageview, null);
            pageViews.add(view);
        }
        countText.setText("" + count);
        // The adapter must already exist here, which onCreate ensures by creating it before
        // requestData.
        pagerAdapter.notifyDataSetChanged();
        questionNumber = 1;
        questionKeys = new ArrayList<String>();
        // Topics are walked in order with their questions inside; e.g. topics of 2 and 3 questions
        // give keys 0-0, 0-1, 1-0, 1-1, 1-2.
        for (int i = 0; i < answerContent.getTopicList().size(); i++) {
            for (int j = 0; j < answerContent.getTopicList().get(i).getQ_list().size(); j++) {
                //试题的x，y序号对
                questionKeys.add(i + "-" + j);
            }
        }
    }

    /**
     * 根据题目序号得到x，y序号对
     **/
    int[] getIndexPair(int number) {
        // Takes a 0-based flat number; with the keys above, number 3 reads "1-1" and returns {1,
        // 1}. The number must be below questionKeys.size().
        String[] xy = questionKeys.get(number).split("-");
        if (xy == null || xy.length != 2) {
            return null;
        }
        int[] indexPair = new int[2];
        indexPair[0] = Integer.parseInt(xy[0]);
        indexPair[1] = Integer.parseInt(xy[1]);
        return indexPair;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The type extra defaults to 1; values 3 and 2 pick fixed titles, and every other value
        // uses the title string resource.
        int type = getIntent().getIntExtra("type", 1);
        if (type == 3) {
            titleText.setText("查看所有题目");
        } else if (type == 2) {
            titleText.setText("查看所有错题");
        } else {
            titleText.setText(getResources().getString(R.string.title_activity_error_answers_detail));
        }
        indexText.setText("1");
        // The adapter shares pageViews, so initPageViews only has to refill the list and notify
        // it.
        pagerAdapter = new AnswerPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        requestData();
        viewPager.setPageTransformer(true, new QuestionPageTransformer());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Fades the topic area out over the first half of a swipe and back in over the
                // second; e.g. offset 0.25 or 0.75 gives alpha 0.5, and 0.5 gives 0.
                if (positionOffset > 0 && positionOffset <= 0.5f) {
                    topicLayout.setAlpha(1 - positionOffset * 2);
                } else if (positionOffset > 0.5f) {
                    topicLayout.setAlpha(positionOffset * 2 - 1);
                } else if (positionOffset == 0) {
                    topicLayout.setAlpha(1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // pageIndex stays 0-based to index MyDB.answerCardsBackup, while questionNumber is
                // the 1-based number shown to the user.
                pageIndex = position;
                // Selecting a page refreshes both that page and the shared topic area above the
                // pager.
                questionNumber = position + 1;
                indexText.setText("" + questionNumber);
                refreshPage();
            }
        });
        Drawable drawablePoint = getResources().getDrawable(R.drawable.seekbar_point);
        seekBar.setThumb(drawablePoint);
        // The listener only remembers the target position while dragging and seeks when the touch
        // ends.
        seekBar.setOnSeekBarChangeListener(new SeekBarListener());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the request keeps its callback from drawing on a destroyed screen.
        if(pendingRequest != null) {
            pendingRequest.cancel();
        }
        // MyDB.answerCardsBackup is shared state. Clearing it makes a later opening of this screen
        // show the whole paper unless a new selection is set.
        MyDB.answerCardsBackup = null;
        // Stops playback so audio does not keep running after the screen is gone.
        if (player != null) {
            player.stop();
            player = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses playback when the screen leaves the foreground and shows the play icon, so the
        // next press resumes.
        if (player != null && player.isPlaying()) {
            player.pause();
            playButton.setImageResource(R.drawable.media_to_play_xxh);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Turns seek bar progress into a media position and seeks only when the user lets go of the
     * thumb.
     */
    class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (player != null) {
                // Scales progress to the media duration; e.g. duration 120000 ms, progress 50 and
                // max 100 give 60000. It also runs for progress updates not made by the user.
                seekPosition = player.mediaPlayer.getDuration() * progress / seekBar.getMax();
            }
        }

        int seekPosition;

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (player != null) {
                // Seeks to the last computed position; with no player present, nothing happens.
                player.mediaPlayer.seekTo(seekPosition);
            }
        }
    }
}
