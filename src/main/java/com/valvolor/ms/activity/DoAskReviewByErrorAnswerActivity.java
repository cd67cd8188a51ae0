/*
 * Shows a lesson's wrongly answered questions one per ViewPager page, with each question's
 * options, the marked option, its analysis and its source lesson, and lets the user remove a
 * question. onCreate reads the class and lesson ids from the intent, attaches the pager adapter
 * and posts the error-list request. The response inflates one page view per wrong question and
 * flattens the topic groups into indexPairs, which map a 0-based page to a group and sub-question.
 * showCurrentPage fills the shared header and the selected page from those pairs and records
 * questionId, which the delete request sends. Page swipes, deletions and the audio player all read
 * the 1-based pageIndex.
 */
package com.valvolor.ms.activity;

import android.content.Intent;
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
import com.valvolor.ms.http.HttpHelper;
import com.valvolor.ms.http.Result;
import com.valvolor.ms.http.ResponseCallback;
import com.valvolor.ms.base.BaseActivity;
import com.valvolor.ms.config.ApiUrls;
import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.dialog.MsgDialog;
import com.valvolor.ms.datahandler.GetErrorAnswers;
import com.valvolor.ms.f.StringCallback;
import com.valvolor.ms.util.CommonPlayer;
import com.valvolor.ms.util.ILog;
import com.valvolor.ms.util.ImageLoader;
import com.valvolor.ms.util.InternetTool;
import com.valvolor.ms.util.MyTransition;
import com.valvolor.ms.util.Tool;
import com.valvolor.ms.value.AnswerChooseObject;
import com.valvolor.ms.value.AnswerContentObject;
import com.valvolor.ms.value.ErrorAnswerDetailObject;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_do_ask_review)
public class DoAskReviewByErrorAnswerActivity extends BaseActivity {
    /**
     * Class and lesson ids come from the launching intent and go into the error-list request;
     * testId stays null when the intent lacks it; questionId is overwritten by showCurrentPage
     * with the question on screen and is the id the delete request sends.
     */
    private String questionId, classId, lessonId, testId;
    /**
     * The views injected from here to the seek bar sit outside the pager and are shared by all
     * pages, so showCurrentPage rewrites them on every page change; this wrapper's alpha is also
     * faded while a page is being swiped.
     */
    @ViewInject(R.id.topic_lv)
    private LinearLayout topicLayout;
    @ViewInject(R.id.doAskReviewTvAskIndex)
    private TextView indexText;
    /**
     * Shows errorDetail's q_num, set after loading and again after each deletion.
     */
    @ViewInject(R.id.doAskReviewTvAskCount)
    private TextView countText;
    @ViewInject(R.id.doAskReviewTvTopic)
    private TextView topicText;
    @ViewInject(R.id.doAskReviewIvTopic)
    private ImageView topicImage;
    /**
     * Visible only when the current topic group has a media file; its button drives
     * onDoAskReviewIbPlayClick.
     */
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
    @ViewInject(R.id.viewpager)
    private ViewPager viewPager;
    @ViewInject(R.id.actionbar_second_title)
    private TextView titleText;
    /**
     * Built over pageViews in onCreate; pageViews is changed in place and the adapter is notified
     * after each change.
     */
    private AnswerPagerAdapter adapter;

    /**
     * One inflated page per wrong question; the page for 1-based pageIndex n is element n - 1.
     */
    private ArrayList<View> pageViews = new ArrayList<>();
    private List<String> indexPairs;//每道题对应哪个组和第几个小题
    private int[] currentIndexes;//当前正在做的题组在哪里,第几个小题
    private CommonPlayer player;//播放器控制类
    /**
     * Group index of the topic whose media the current player was built for, compared on each play
     * tap so a player from another group is discarded.
     */
    private int playerTopic;
    private ErrorAnswerDetailObject errorDetail;//错题
    private AnswerContentObject content;//答案集合

    /**
     * 1-based: set to 1 after loading and to position + 1 on page selection, so every list access
     * uses pageIndex - 1.
     */
    private int pageIndex;//页码
    /**
     * Turns seek bar progress into a playback position, but only seeks when the user releases the
     * thumb, so dragging does not restart the stream at every step.
     */
    class SeekListener implements SeekBar.OnSeekBarChangeListener {
        int seekTarget;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (player != null) {
                // Scales progress to milliseconds, e.g. a 120000 ms track with progress 50 of max
                // 100 gives a target of 60000; progress set by the player itself also updates the
                // target, which is harmless because seeking waits for a release.
                seekTarget =
                        (int) player.mediaPlayer.getDuration() * progress / seekBar.getMax();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (player != null) {
                // Uses the last target computed while dragging.
                player.mediaPlayer.seekTo(seekTarget);
            }
        }
    }

    private View.OnClickListener removeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Asks for confirmation before deleting; with one page left the dialog warns that the
            // screen will close, because deleteCurrentQuestion finishes the activity when the last
            // page goes.
            switch (v.getId()) {
                case R.id.doAskItemTvRemove:
                    if (pageViews.size() == 1) {
                        new MsgDialog(DoAskReviewByErrorAnswerActivity.this).setMessage("错题将全部被删除，删除后将退出本页面！！")
                                .setLeftButton("取消", null).setRightButton("继续", new View.OnClickListener() {
                            @Override
                            public void onClick(View customView) {
                                deleteCurrentQuestion();
                            }
                        }).show();
                    } else if (pageViews.size() > 1) {
                        new MsgDialog(DoAskReviewByErrorAnswerActivity.this).setTitleText("移除提示")
                                .setMessage("您确定要移除错题？")
                                .setRightButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        deleteCurrentQuestion();
                                    }
                                }).setLeftButton("取消", null).show();
                    } else {
                        // With no pages there is nothing to delete, so the screen just closes.
                        finishWithAnimation();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 请求本节课的错题
     */
    private void requestErrorAnswers() {

        // Posts the user id, lesson id and class id as multipart form fields; without a usable
        // user id nothing is sent and only a toast is shown.
        RequestParams params = new RequestParams(ApiUrls.myErrorUrl);
        params.setMultipart(true);
        if (Tool.isStringEnable(MyDB.userId)) {
            params.addBodyParameter("uid", MyDB.userId);
            params.addBodyParameter("no_cache", "true");
            params.addBodyParameter("lesson_id", lessonId);
            params.addBodyParameter("class_id", classId);
            params.addBodyParameter("ver", "1");
            // Kept in pendingRequest so onDestroy can cancel a reply that arrives after the screen
            // is gone.
            pendingRequest = HttpHelper.postForString(this, params, true, new ResponseCallback.StringCallback() {

                @Override
                public void onFinished() {
                    // Runs after both success and error, so the loading indicator is always
                    // dismissed.
                    sendDismissLoading();
                }

                @Override
                public void onError(Result<String> result) {
                    ILog.e(getPageName(), result.getMessage());
                    ILog.showMessageDialog(DoAskReviewByErrorAnswerActivity.this, "网络请求失败，请检查网络是否开启");
                }

                @Override
                public void onSuccess(final String response) {
                    ILog.print("URL_DOASK_Myerror  onResponse:" + response);
                    ArrayList<ErrorAnswerDetailObject> errorAnswers = GetErrorAnswers.getErrorAnwersList(response);
                    if (errorAnswers != null && errorAnswers.size() > 0) {
                        // Only the first entry is used; a wrong count of zero means nothing to
                        // review, so the user is told and the screen closes before any page is
                        // built.
                        if (errorAnswers.get(0).getW_num() == 0) {
                            ILog.makeText("你这节课的试题已经全对了哦!");
                            finishWithAnimation();
                            return;
                        }
                        errorDetail = errorAnswers.get(0);
                    }
                    // When nothing was parsed, no pages are built, and showCurrentPage below
                    // returns at once because content is still null.
                    if (errorDetail == null) {
                    } else if (errorDetail.getW_num() > 0) {
                        pageViews.clear();
                        // The page count comes from w_num, while the pages' group and sub-question
                        // indexes come from the topic list in buildIndexPairs.
                        for (int i = 0; i < errorDetail.getW_num(); i++) {
                            View view = LayoutInflater.from(DoAskReviewByErrorAnswerActivity.this).inflate(
                                    R.layout.adapter_doask_pageview, null);
                            pageViews.add(view);
                        }
                        countText.setText(errorDetail.getQ_num() + "");
                        adapter.notifyDataSetChanged();
                        pageIndex = 1;//重新设置页码
                        // Must run before showCurrentPage, which reads indexPairs and content to
                        // map the page to a question.
                        buildIndexPairs();
                    }
                    showCurrentPage();
                }
            });
        } else {
            ILog.makeText("无法获取试题");
        }
    }

    /**
     * 生成所有试题索引
     */
    private void buildIndexPairs() {
        // Flattens groups into "group-sub" strings in display order, e.g. group 0 with two
        // questions and group 1 with one give "0-0", "0-1", "1-0"; it is rebuilt after every
        // deletion because removing a sub-question shifts the later pairs.
        content = errorDetail.getCtb_list().getData();
        indexPairs = new ArrayList<>();
        for (int i = 0; i < content.getTopicList().size(); i++) {
            for (int j = 0; j < content.getTopicList().get(i).getQ_list().size(); j++) {
                indexPairs.add(i + "-" + j);
            }
        }
    }

    /**
     * 删除错题
     */
    private void deleteCurrentQuestion() {
        // Sends the test id and the id of the question now on screen; without a usable user id
        // only a toast is shown.
        RequestParams params = new RequestParams(ApiUrls.delMyErrorUrl);
        params.setMultipart(true);
        if (Tool.isStringEnable(MyDB.userId)) {
            params.addBodyParameter("uid", MyDB.userId);
            params.addBodyParameter("tid", testId);
            params.addBodyParameter("qid", questionId);
            pendingRequest = HttpHelper.postForString(this, params, true, new ResponseCallback.StringCallback() {
                @Override
                public void onFinished() {

                }

                @Override
                public void onError(Result<String> result) {
                    ILog.e(getPageName(), result.getMessage());
                    ILog.showMessageDialog(DoAskReviewByErrorAnswerActivity.this, "网络请求失败，请检查网络是否开启");
                }

                @Override
                public void onSuccess(String response) {
                    ILog.print("URL_MYERRO_DelMyError  onResponse:" + response);
                    // Set on every reply, including ones the success check below rejects.
                    MyDB.listsStale = true;
                    if (InternetTool.getInstance().isSuccess(response)) {
                        // Deleting the only page leaves nothing to show, so the screen closes.
                        if (1 == pageViews.size()) {
                            sendDismissLoading();
                            finishWithAnimation();
                            return;
                        } else {
                            // The pair is read before the question is removed from content, since
                            // the old pairs still describe the list at this point.
                            currentIndexes = parseIndexPair(pageIndex - 1);
                            content.getTopicList().get(currentIndexes[0]).getQ_list().remove(currentIndexes[1]);
                            // The view leaves both the pager and pageViews so the adapter and the
                            // page list agree before it is notified.
                            viewPager.removeView(pageViews.get(pageIndex - 1));
                            pageViews.remove(pageIndex - 1);
                            if (pageViews.size() == 0) {
                                finishWithAnimation();
                            } else {
                                // Keeps pageIndex in range when the last page was deleted, e.g.
                                // deleting page 3 of 3 leaves 2 pages and moves to page 2;
                                // otherwise the next question slides into the same index.
                                if (pageIndex > pageViews.size()) {
                                    pageIndex--;
                                }
                                countText.setText(errorDetail.getQ_num() + "");
                                buildIndexPairs();
                                adapter.notifyDataSetChanged();
                                showCurrentPage();
                            }
                        }
                    }
                    // Also reached when the server reports failure, so the loading indicator is
                    // dismissed in that case too.
                    sendDismissLoading();
                }
            });
        } else {
            ILog.makeText("无法获取试题");
        }
    }

    /**
     * 显示当前题目
     */
    private void showCurrentPage() {
        // Returns without drawing before data has loaded or when pageIndex is past the last page.
        if (content == null || pageViews == null || pageIndex > pageViews.size()) return;
        ILog.print("index:" + pageIndex);
        View view = pageViews.get(pageIndex - 1);
        //隐藏题目,从新设置题组题目
        int[] indexes = parseIndexPair(pageIndex - 1);
        if (indexes != null && indexes.length == 2) {
            int groupIndex = indexes[0];
            int subIndex = indexes[1];
            // Group text is rendered as HTML; only the first group image is shown.
            if (Tool.isStringEnable(content.getTopicList().get(groupIndex).getTopic())) {
                topicText.setVisibility(View.VISIBLE);
                topicText.setText(Html.fromHtml("" + content.getTopicList().get(groupIndex).getTopic()));
            } else {
                topicText.setVisibility(View.GONE);
            }
            if (content.getTopicList().get(groupIndex).getTopic_img_list() != null &&
                    content.getTopicList().get(groupIndex).getTopic_img_list().size() > 0) {
                topicImage.setVisibility(View.VISIBLE);
                String imgUrl = content.getTopicList().get(groupIndex).getTopic_img_list().get(0);
                ImageLoader.getInstance().disPlayImageFixXY(imgUrl, topicImage);
            } else {
                topicImage.setVisibility(View.GONE);
            }

            if (Tool.isStringEnable(content.getTopicList().get(groupIndex).getMediafile())) {
                playerLayout.setVisibility(View.VISIBLE);
            } else {
                playerLayout.setVisibility(View.GONE);
            }

            // The question's number goes both on the page and in the shared index counter.
            TextView positionText = (TextView) view.findViewById(R.id.doAskItemTvQuestionIndex);
            positionText.setText(content.getTopicList().get(groupIndex).getQ_list().get(subIndex)
                    .getQuestion().getNumber() + "");
            positionText.setVisibility(View.VISIBLE);
            indexText.setText(content.getTopicList().get(groupIndex).getQ_list().get(subIndex)
                    .getQuestion().getNumber() + "");
            TextView name = (TextView) view.findViewById(R.id.doAskItemTvName);
            TextView answer = (TextView) view.findViewById(R.id.doAskItemTvAnswerDescription);
            TextView comeFrom = (TextView) view.findViewById(R.id.doAskItemTvAnswerComeFrom);
            LinearLayout answerLayout = (LinearLayout) view.findViewById(R.id.doAskItemLlReviewParsing);
            LinearLayout comeFromLayout = (LinearLayout) view.findViewById(R.id.doAskItemLlReviewComeFrom);
            LinearLayout reviewLayout = (LinearLayout) view.findViewById(R.id.doAskItemLlReview);
            reviewLayout.setVisibility(View.VISIBLE);
            TextView remove = (TextView) view.findViewById(R.id.doAskItemTvRemove);
            remove.setVisibility(View.VISIBLE);
            // Each page's remove link uses the same listener, which deletes whatever question is
            // on screen.
            remove.setOnClickListener(removeClickListener);
            ImageView nameImage = (ImageView) view.findViewById(R.id.doAskReviewIvName);

            LinearLayout answerItemLayout = (LinearLayout) view.findViewById(R.id.doAskItemLlAnswer);
            // Cleared first so showing a page again does not append its options a second time.
            answerItemLayout.removeAllViews();
            if (Tool.isStringEnable(content.getTopicList().get(groupIndex).getQ_list().get(subIndex)
                    .getQuestion().getQuestion())) {
                name.setText(Html.fromHtml("" + content.getTopicList().get(groupIndex).getQ_list().get(subIndex)
                        .getQuestion().getQuestion()));
                name.setVisibility(View.VISIBLE);
            } else {
                name.setVisibility(View.GONE);
            }

            if (content.getTopicList().get(groupIndex).getQ_list().get(subIndex).getQuestion().getImg_list() != null
                    && content.getTopicList().get(groupIndex).getQ_list().get(subIndex).getQuestion().getImg_list().size() > 0) {
                String imgUrl = content.getTopicList().get(groupIndex).getQ_list().get(subIndex)
                        .getQuestion().getImg_list().get(0);
                ImageLoader.getInstance().disPlayImageFixXY(imgUrl, nameImage);
                nameImage.setVisibility(View.VISIBLE);
            } else {
                nameImage.setVisibility(View.GONE);
            }
            String analysisString = content.getTopicList().get(groupIndex).getQ_list().get(subIndex).getQuestion().getAnalysis();
            if (Tool.isStringEnable(analysisString)) {
                // Puts a line break before an analysis heading unless the text starts with it:
                // "A【解析】B" has 解 at index 2, so it becomes "A<br/>【解析】B", while "【解析】B" has 解 at
                // index 1 and stays as is; text without brackets gets the break before 解析 unless 解
                // is the first character.
                if (analysisString.contains("【解析】")) {
                    if (analysisString.contains("解") && analysisString.indexOf("解") != 1) {
                        analysisString = analysisString.replaceAll("【解析】", "<br/>" + "【解析】");
                    }
                } else {
                    if (analysisString.contains("解") && analysisString.indexOf("解") != 0) {
                        analysisString = analysisString.replaceAll("解析", "<br/>" + "解析");
                    }
                }
                // Same rule for the translation heading, using 译 and 【译文】 or 译文.
                if (analysisString.contains("【译文】")) {
                    if (analysisString.contains("译") && analysisString.indexOf("译") != 1) {
                        analysisString = analysisString.replaceAll("【译文】", "<br/>" + "【译文】");
                    }
                } else {
                    if (analysisString.contains("译") && analysisString.indexOf("译") != 0) {
                        analysisString = analysisString.replaceAll("译文", "<br/>" + "译文");
                    }
                }
                answerLayout.setVisibility(View.VISIBLE);
            } else {
                answerLayout.setVisibility(View.GONE);
            }
            // The analysis is rendered as HTML so the inserted breaks show as new lines.
            answer.setText(Html.fromHtml("" + analysisString));

            String comeFromStr = errorDetail.getLesson_name();
            if (Tool.isStringEnable(comeFromStr)) {
                comeFromLayout.setVisibility(View.VISIBLE);
            } else {
                comeFromLayout.setVisibility(View.GONE);
            }
            comeFrom.setText(Html.fromHtml("" + comeFromStr));
            // Recorded here so a later remove tap deletes this question.
            questionId = content.getTopicList().get(groupIndex).getQ_list().get(subIndex).getQuestion().getId();
            //添加答案到布局
            ArrayList<AnswerChooseObject> answerList = content.getTopicList().get(groupIndex).getQ_list().get(subIndex).getAnswer();
            // With no option list the page keeps its question text and analysis but shows no
            // options.
            if (answerList == null) return;
            for (int i = 0; i < answerList.size(); i++) {
                View itemView = LayoutInflater.from(this).inflate(R.layout.adapter_doask_pageview_answer_item, null);
                TextView itemIndex = (TextView) itemView.findViewById(R.id.answerItemTvIndex);
                TextView itemContent = (TextView) itemView.findViewById(R.id.answerItemTvDetail);
                ImageView itemBg = (ImageView) itemView.findViewById(R.id.answerItemIvBg);
                ImageView itemRightWrong = (ImageView) itemView.findViewById(R.id.answerItemIvType);
                itemIndex.setText((i + 1) + "");
                itemContent.setText("" + answerList.get(i).getAnswer());
                // Each option row gets 5 dp of vertical padding and its 0-based position as tag,
                // while the label shows the 1-based number.
                itemView.setPadding(0, (int) Tool.getPxByDp(this, 5), 0, (int) Tool.getPxByDp(this, 5));
                itemView.setTag(i);
                // The option whose aid equals the question's s_aid gets the right-answer
                // background and icon, and its number is hidden behind them.
                if (answerList.get(i).getAid().equals(content.getTopicList().get(groupIndex).getQ_list().get(subIndex).getS_aid())) {
                    itemBg.setBackgroundResource(R.drawable.right_option_xxh);
                    itemRightWrong.setImageResource(R.drawable.right_xxh);
                    itemIndex.setVisibility(View.INVISIBLE);
                } else {
                    itemIndex.setVisibility(View.VISIBLE);
                }
                answerItemLayout.addView(itemView);
            }


        }

    }

    @Event(R.id.actionbar_second_left)
    private void onActionbarSecondLeftClick(View view) {
        finishWithAnimation();
    }

    @Event(R.id.doAskReviewIbPlay)
    private void onDoAskReviewIbPlayClick(View view) {
        // Looks up the group of the page on screen so the player matches the current topic's
        // media.
        currentIndexes = parseIndexPair(pageIndex - 1);
        // A player built for another topic's media is dropped, so this topic's media is loaded.
        if (player != null && playerTopic != currentIndexes[0]) {
            player.stop();
            player = null;
        }
        // An existing player for this group toggles between play and pause, with the button icon
        // switched to the opposite action.
        if (player != null && !player.isPlaying()) {
            player.play();
            playButton.setImageResource(R.drawable.media_to_pause_xxh);
        } else if (player != null && player.isPlaying()) {
            player.pause();
            playButton.setImageResource(R.drawable.media_to_play_xxh);
        } else {
            // A new player is built only when this group has a media file; it is bound to the
            // shared seek bar and time labels.
            if (Tool.isStringEnable(content.getTopicList().get(currentIndexes[0]).getMediafile())) {
                //开始播放音频
                player = new CommonPlayer(seekBar);
                playerTopic = currentIndexes[0];
                player.setTotalTimeView(runTimeCountText);
                player.setPlayingTime(runTimeText);
                playButton.setImageResource(R.drawable.media_to_pause_xxh);
                // On completion the player is stopped and dropped, so the next tap builds a fresh
                // one from the start.
                player.setCompletionListener(new StringCallback() {
                    @Override
                    public void onResult(String string) {
                        playButton.setImageResource(R.drawable.media_to_play_xxh);
                        player.stop();
                        player = null;
                    }
                });
                // The URL is loaded off the UI thread; the thread reads currentIndexes when it
                // runs, not when the tap happened.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        player.playUrl(content.getTopicList().get(currentIndexes[0]).getMediafile());
                    }
                }).start();
            }
        }
    }


    /**
     * 获取题目的序列 0题组、1子试题
     *
     * @param currentIndex 当前索引 从0开始
     * @return [0, 0] 代表这题是第0题组的第0个题目
     */
    int[] parseIndexPair(int currentIndex) {
        // Turns a 0-based page into {group, sub-question}, e.g. "1-0" gives [1, 0]; a string
        // without exactly two parts gives null, and an index beyond the list throws.
        String indexPair = indexPairs.get(currentIndex);
        String[] result = indexPair.split("-");
        return result.length == 2 ? new int[]{Integer.parseInt(result[0]), Integer.parseInt(result[1])} : null;
    }

    @Override
    public void finishWithAnimation() {
        // Finishes first, then applies the exit transition.
        finish();
        MyTransition.ComeOut(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The lesson id extra key is "lessionId"; if either id is missing the screen closes before
        // any view is set up.
        if (!intent.hasExtra("classId") || !intent.hasExtra("lessionId")) {
            finishWithAnimation();
            return;
        } else {
            classId = intent.getStringExtra("classId");
            lessonId = intent.getStringExtra("lessionId");
        }
        if (intent.hasExtra("testId")) {
            testId = intent.getStringExtra("testId");
        }
        titleText.setText(getResources().getString(R.string.title_activity_error_answers_detail));
        indexText.setText("1");
        // The adapter has to be attached before requestErrorAnswers runs, because the response
        // handler calls adapter.notifyDataSetChanged.
        adapter = new AnswerPagerAdapter(pageViews);
        viewPager.setAdapter(adapter);
        requestErrorAnswers();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Fades the header out over the first half of a swipe and back in over the second,
                // e.g. offset 0.25 gives alpha 0.5, 0.5 gives 0 and 0.75 gives 0.5 again.
                if (positionOffset > 0 && positionOffset <= 0.5) {
                    topicLayout.setAlpha(1 - positionOffset * 2);
                } else if (positionOffset > 0.5) {
                    topicLayout.setAlpha(positionOffset * 2 - 1);
                } else if (positionOffset == 0) {
                    topicLayout.setAlpha(1);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The pager position is 0-based, so it is shifted to match the 1-based pageIndex.
                pageIndex = position + 1;
                showCurrentPage();
                sendDismissLoading();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Gives the seek bar a custom thumb, and the listener lets the user move playback.
        Drawable seekDrawable = getResources().getDrawable(R.drawable.seekbar_point);
        seekBar.setThumb(seekDrawable);
        seekBar.setOnSeekBarChangeListener(new SeekListener());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a request still in flight so its callbacks do not touch this destroyed screen;
        // any player is also stopped and dropped.
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
        if (player != null) {
            player.stop();
            player = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback pauses when the screen leaves the foreground; the icon is reset so the next tap
        // resumes.
        if (player != null && player.isPlaying()) {
            player.pause();
            playButton.setImageResource(R.drawable.media_to_play_xxh);
        }
    }
}
