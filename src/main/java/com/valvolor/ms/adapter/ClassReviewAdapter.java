/*
 * Binds a list of ClassReviewObject lessons into timeline-style rows, each with a lesson name, a
 * test icon, a score badge and a review area, all driven by each item's test, test_done and
 * level_ok strings. Tapping the test area opens DoAsksActivity directly for an unfinished test.
 * For a finished test it first posts a reset through resetTest and opens DoAsksActivity with
 * isRedo only after the server reports success. Tapping the review area of a finished test opens
 * DoAskReviewActivity. The context is cast to Activity for the screen transition, so the adapter
 * must be built with an Activity.
 */
package com.valvolor.ms.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvolor.ms.R;
import com.valvolor.ms.activity.DoAskReviewActivity;
import com.valvolor.ms.activity.DoAsksActivity;
import com.valvolor.ms.config.ApiUrls;
import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.config.PageKeys;
import com.valvolor.ms.dialog.LoadingDialog;
import com.valvolor.ms.http.HttpHelper;
import com.valvolor.ms.http.Result;
import com.valvolor.ms.http.ResponseCallback;
import com.valvolor.ms.util.ILog;
import com.valvolor.ms.util.InternetTool;
import com.valvolor.ms.util.MyTransition;
import com.valvolor.ms.util.Tool;
import com.valvolor.ms.value.ClassReviewObject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ClassReviewAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Owned by the adapter and only refilled through setItems, so the caller's list is never held
     * directly.
     */
    private ArrayList<ClassReviewObject> items = new ArrayList<>();

    /**
     * Holds the Cancelable of the latest reset post; each call to resetTest overwrites it.
     */
    private Callback.Cancelable request;
    private LoadingDialog loadingDialog;

    public ClassReviewAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        loadingDialog = new LoadingDialog(context);
    }

    /**
     * Fields are filled by xUtils injection from the annotated ids in adapter_test_list, once per
     * inflated row, then reused through the view tag.
     */
    static class ClassReviewViewHolder {

        @ViewInject(R.id.lesson_name_tv)
        public TextView lessonNameText;

        @ViewInject(R.id.do_test_iv)
        public ImageView doTestIcon;

        @ViewInject(R.id.review_layout)
        public View reviewLayout;

        @ViewInject(R.id.do_test_score_tv)
        public TextView scoreText;

        @ViewInject(R.id.do_test_layout)
        public View doTestLayout;

        @ViewInject(R.id.left_view_top)
        public View topLine;

        @ViewInject(R.id.left_view_bottom)
        public View bottomLine;

    }

    /**
     * Does nothing for a null object. It posts class_id, uid and tid, and on success starts
     * DoAsksActivity with the same extras a first attempt uses plus isRedo=true. A failed result
     * and a network error both show the same short toast.
     */
    private void resetTest(final ClassReviewObject object) {
        RequestParams requestParams = new RequestParams(ApiUrls.redoTestUrl);
        if (object != null) {
            requestParams.addBodyParameter("class_id", object.getClass_id());
            requestParams.addBodyParameter("uid", MyDB.userId);
            requestParams.addBodyParameter("tid", object.getTest());
            request = HttpHelper.postForString(context, requestParams, true, new ResponseCallback.StringCallback() {
                @Override
                public void onSuccess(String result) {
                    if (InternetTool.getInstance().isSuccess(result)) {
                        Intent intent = new Intent(context, DoAsksActivity.class);
                        intent.putExtra("test", object.getTest());
                        intent.putExtra("lessionName", object.getName());
                        intent.putExtra("schedule_id", object.getSchedule_id());
                        intent.putExtra("isRedo", true);
                        context.startActivity(intent);
                        // The cast throws ClassCastException unless the adapter's context is an
                        // Activity.
                        MyTransition.ComeIn((Activity) context);
                    } else {
                        ILog.makeTextShort("重置失败");
                    }
                }

                @Override
                public void onError(Result<String> error) {
                    ILog.makeTextShort("重置失败");
                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * Copies the elements in, so later changes to the caller's list do not reach the adapter.
     * Nothing here triggers a redraw; the caller has to do that after setting items.
     */
    public void setItems(ArrayList<ClassReviewObject> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ClassReviewViewHolder classReviewViewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_test_list, null);
            classReviewViewHolder = new ClassReviewViewHolder();
            x.view().inject(classReviewViewHolder, convertView);
            convertView.setTag(classReviewViewHolder);
        } else {
            classReviewViewHolder = (ClassReviewViewHolder) convertView.getTag();
        }
        // The first row hides its upper connector and the last row hides its lower one. With three
        // items, row 0 loses the top line, row 2 loses the bottom line and row 1 keeps both; with
        // a single item both are hidden.
        if (position == 0) {
            classReviewViewHolder.topLine.setVisibility(View.INVISIBLE);
        } else {
            classReviewViewHolder.topLine.setVisibility(View.VISIBLE);
        }

        if (position == items.size() - 1) {
            classReviewViewHolder.bottomLine.setVisibility(View.INVISIBLE);
        } else {
            classReviewViewHolder.bottomLine.setVisibility(View.VISIBLE);
        }
        classReviewViewHolder.lessonNameText.setText(items.get(position).getName());

        String test = items.get(position).getTest();

        // The position is stored in the tag and read back in the listener because recycled rows
        // are rebound. The listener is replaced on every bind, so tag and listener always belong
        // to the same row.
        classReviewViewHolder.doTestLayout.setTag(position);
        classReviewViewHolder.doTestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();
                String test = items.get(pos).getTest();
                // Nothing happens when the item has no test. A test counts as done only if
                // test_done, trimmed, equals "yes" exactly: " yes " qualifies, "Yes" does not.
                if (Tool.isStringEnable(test)) {
                    String test_done = items.get(pos).getTest_done();
                    if (Tool.isStringEnable(test_done) && test_done.trim().equals("yes")) {
                        MobclickAgent.onEvent(context, PageKeys.testRedoPage);
                        // The redo path logs testRedoPage and waits for the server before opening
                        // the test, while the fresh path below logs testAnswerPage and opens it at
                        // once without isRedo.
                        resetTest(items.get(pos));
                    } else {
                        MobclickAgent.onEvent(context, PageKeys.testAnswerPage);
                        Intent intent = new Intent(context, DoAsksActivity.class);
                        intent.putExtra("test", test);
                        intent.putExtra("lessionName", items.get(pos).getName());
                        intent.putExtra("schedule_id", items.get(pos).getSchedule_id());
                        context.startActivity(intent);
                        MyTransition.ComeIn((Activity) context);
                    }
                }

            }
        });
        classReviewViewHolder.reviewLayout.setTag(position);
        classReviewViewHolder.reviewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();
                String test = items.get(pos).getTest();
                // Review is only reachable for a done test; any other tap on this area is ignored.
                if (Tool.isStringEnable(test)) {
                    String test_done = items.get(pos).getTest_done();
                    if (Tool.isStringEnable(test_done) && test_done.trim().equals("yes")) {
                        MobclickAgent.onEvent(context, PageKeys.testReviewPage);
                        Intent intent = new Intent(context, DoAskReviewActivity.class);
                        // The test is handed over through MyDB.currentTestId rather than an
                        // intent extra. It is set before startActivity.
                        MyDB.currentTestId = items.get(pos).getTest();
                        intent.putExtra("type", 3);
                        context.startActivity(intent);
                        MyTransition.ComeIn((Activity) context);
                    }
                }

            }
        });

        // Reset to invisible on every bind so a recycled row cannot keep the review area of a
        // previous done test; only the done-test branch shows it again.
        classReviewViewHolder.reviewLayout.setVisibility(View.INVISIBLE);
        if (Tool.isStringEnable(test)) {

            String test_done = items.get(position).getTest_done();
            if (Tool.isStringEnable(test_done) && test_done.trim().equals("yes")) {
                classReviewViewHolder.doTestIcon.setImageResource(R.drawable.do_ask_review);
                classReviewViewHolder.reviewLayout.setVisibility(View.VISIBLE);
            } else {
                classReviewViewHolder.doTestIcon.setImageResource(R.drawable.img_my_course_do_test);
            }

            // The badge uses white text on the filled shape only when level_ok trims to "yes"; any
            // other value, including an empty one, gets the hint colour on the disabled shape.
            String level_ok = items.get(position).getLevel_ok();
            if (Tool.isStringEnable(level_ok) && level_ok.trim().equals("yes")) {
                classReviewViewHolder.scoreText.setTextColor(Color.WHITE);
                classReviewViewHolder.scoreText.setBackgroundResource(R.drawable.shape_answer_item_pre);
            } else {
                classReviewViewHolder.scoreText.setTextColor(Tool.getColor(context, R.color.hint_text));
                classReviewViewHolder.scoreText.setBackgroundResource(R.drawable.shape_choose_class_disclick_item);
            }
        } else {
            // Rows without a test get the dimmed badge and the no-test icon, and their review area
            // stays hidden from the reset above.
            classReviewViewHolder.scoreText.setTextColor(Tool.getColor(context, R.color.hint_text));
            classReviewViewHolder.scoreText.setBackgroundResource(R.drawable.shape_choose_class_disclick_item);
            classReviewViewHolder.doTestIcon.setImageResource(R.drawable.img_my_course_no_ask_xxh);
        }
        return convertView;
    }


}
