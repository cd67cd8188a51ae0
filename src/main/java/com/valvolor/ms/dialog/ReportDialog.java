/*
 * Class-report dialog that uses one layout to either collect three ratings or show a check-in
 * notice. onCreate picks the mode once. With a submit listener it binds the rating views in view1;
 * otherwise it fills view2 through showTimeState or showFailedState. Taps on every bound view go
 * through the shared clickListener, which stores each answer in actionChoice, studyChoice or
 * teachChoice and updates the check icons. setSubmitListener has to be called before the dialog is
 * first shown for the form to appear.
 */
package com.valvolor.ms.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvolor.ms.R;

/**
 * Has two modes. With a submit listener it shows a three-question rating form, whose submit hands
 * score back. Otherwise it shows a notice built from reportTime.
 */
public class ReportDialog extends Dialog {

    /**
     * Passed unchanged to onSubmit; the dialog does not read it anywhere else.
     */
    private int score;
    private OnReportSubmitListener submitListener;
    private TextView studyOption1View, studyOption2View, studyOption3View;
    private TextView teachOption1View, teachOption2View, teachOption3View;
    private TextView actionOption1View, actionOption2View, actionOption3View;
    /**
     * 0 means unanswered. The first, second and third option of a question store 2, 1 and -1.
     */
    private int actionChoice = 0, studyChoice = 0, teachChoice = 0;

    /**
     * Prompts shown under each question that is still unanswered at submit.
     */
    private TextView remindTv1, remindTv2, remindTv3;
    /**
     * Notice text from the second constructor; it stays null when the dialog is built with a
     * score.
     */
    private String reportTime;

    /**
     * Rating-form constructor; the form appears only if setSubmitListener is also called before
     * the dialog is shown.
     */
    public ReportDialog(Context context, int score) {
        super(context, R.style.dialog);
        this.score = score;
    }

    /**
     * For the notice view, shown when no submit listener is set.
     */
    public ReportDialog(Context context, String reportTime) {
        // In onCreate, this text chooses between showTimeState and showFailedState.
        super(context, R.style.dialog);
        this.reportTime = reportTime;
    }

    /**
     * Notice for a missed check-in: hides the form, swaps in the failure image, hides the time
     * line and sets fixed text saying live check-in has ended. The button and the close area both
     * just dismiss, because submitListener is null in this mode.
     */
    private void showFailedState(){
        findViewById(R.id.view1).setVisibility(View.GONE);
        findViewById(R.id.view2).setVisibility(View.VISIBLE);
        ((ImageView)findViewById(R.id.remind_iv)).setImageResource(R.drawable.img_report_fail);
        findViewById(R.id.report_time_tv).setVisibility(View.GONE);
        TextView remindTitle = (TextView)findViewById(R.id.remind_txt_title_tv);
        TextView remindBody = (TextView)findViewById(R.id.remind_txt_body_tv);
        remindTitle.setText("来晚啦！直播报到已经结束啦！");
        remindBody.setText("录播补课请到PC");
        TextView clickTv = (TextView) findViewById(R.id.click_tv);
        clickTv.setText("知道了");
        // clickListener is a field initialised at construction, so it already exists when onCreate
        // calls this.
        clickTv.setOnClickListener(clickListener);
        findViewById(R.id.close_view).setOnClickListener(clickListener);
    }

    /**
     * Notice for an open check-in: the same swap as showFailedState, but with the time image and
     * reportTime shown in report_time_tv. The title and body keep the layout's text.
     */
    private void showTimeState(){
        findViewById(R.id.view1).setVisibility(View.GONE);
        findViewById(R.id.view2).setVisibility(View.VISIBLE);
        ((ImageView)findViewById(R.id.remind_iv)).setImageResource(R.drawable.dialog_img_2_xxh);
        TextView reportTimeTV = (TextView)findViewById(R.id.report_time_tv);
        reportTimeTV.setText(reportTime);
        reportTimeTV.setVisibility(View.VISIBLE);
        TextView clickTv = (TextView) findViewById(R.id.click_tv);
        clickTv.setText("知道了");
        clickTv.setOnClickListener(clickListener);
        findViewById(R.id.close_view).setOnClickListener(clickListener);

    }

    /**
     * Looks up the nine option views and three prompts, then routes all of them, plus the submit
     * and close views, to clickListener. The prompt fields are assigned only here, and the submit
     * check uses them.
     */
    private void bindChoiceViews() {
        findViewById(R.id.view1).setVisibility(View.VISIBLE);
        findViewById(R.id.view2).setVisibility(View.GONE);


        actionOption1View = (TextView) findViewById(R.id.your_aciton_1);
        actionOption2View = (TextView) findViewById(R.id.your_aciton_2);
        actionOption3View = (TextView) findViewById(R.id.your_aciton_3);
        
        studyOption1View = (TextView) findViewById(R.id.your_study_1);
        studyOption2View = (TextView) findViewById(R.id.your_study_2);
        studyOption3View = (TextView) findViewById(R.id.your_study_3);
        
        teachOption1View = (TextView) findViewById(R.id.teacher_teach_1);
        teachOption2View = (TextView) findViewById(R.id.teacher_teach_2);
        teachOption3View = (TextView) findViewById(R.id.teacher_teach_3);

        remindTv1 = (TextView) findViewById(R.id.remind_tv_1);
        remindTv2 = (TextView) findViewById(R.id.remind_tv_2);
        remindTv3 = (TextView) findViewById(R.id.remind_tv_3);

        findViewById(R.id.click_tv).setOnClickListener(clickListener);
        findViewById(R.id.close_view).setOnClickListener(clickListener);

        actionOption1View.setOnClickListener(clickListener);
        actionOption2View.setOnClickListener(clickListener);
        actionOption3View.setOnClickListener(clickListener);

        studyOption1View.setOnClickListener(clickListener);
        studyOption2View.setOnClickListener(clickListener);
        studyOption3View.setOnClickListener(clickListener);

        teachOption1View.setOnClickListener(clickListener);
        teachOption2View.setOnClickListener(clickListener);
        teachOption3View.setOnClickListener(clickListener);
    }

    /**
     * Each option sets its question's value, marks itself checked and clears its two siblings, so
     * after a tap in a question exactly one of its icons is checked.
     */
    View.OnClickListener clickListener = new View.OnClickListener(){

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.your_aciton_1:
                    actionChoice = 2;
                    actionOption1View.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_report_is_check,0,0,0);
                    actionOption2View.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_report_un_check,0,0,0);
                    actionOption3View.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_report_un_check,0,0,0);
                    break;
                case R.id.your_aciton_2:
                    actionChoice = 1;
                    actionOption1View.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_report_un_check,0,0,0);
                    actionOption2View.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_report_is_check,0,0,0);
                    actionOption3View.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_report_un_check,0,0,0);
                    break;
                case R.id.your_aciton_3:
                    actionChoice = -1;
                    actionOption1View.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_report_un_check,0,0,0);
                    actionOption2View.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_report_un_check,0,0,0);
                    actionOption3View.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_report_is_check,0,0,0);
                    break;
                // The study question follows the same 2, 1, -1 scheme as the action options above
                // it.
                case R.id.your_study_1:
                    studyChoice = 2;
                    studyOption1View.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_report_is_check,0,0,0);
                    studyOption2View.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_report_un_check,0,0,0);
                    studyOption3View.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_report_un_check,0,0,0);
                    break;
                case R.id.your_study_2:
                    studyChoice = 1;
                    studyOption1View.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_report_un_check,0,0,0);
                    studyOption2View.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_report_is_check,0,0,0);
                    studyOption3View.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_report_un_check,0,0,0);
                    break;
                case R.id.your_study_3:
                    studyChoice = -1;
                    studyOption1View.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_report_un_check,0,0,0);
                    studyOption2View.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_report_un_check,0,0,0);
                    studyOption3View.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_report_is_check,0,0,0);
                    break;
                case R.id.teacher_teach_1:
                    teachChoice = 2;
                    teachOption1View.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_report_is_check,0,0,0);
                    teachOption2View.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_report_un_check,0,0,0);
                    teachOption3View.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_report_un_check,0,0,0);
                    break;
                case R.id.teacher_teach_2:
                    teachChoice = 1;
                    teachOption1View.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_report_un_check,0,0,0);
                    teachOption2View.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_report_is_check,0,0,0);
                    teachOption3View.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_report_un_check,0,0,0);
                    break;
                case R.id.teacher_teach_3:
                    teachChoice = -1;
                    teachOption1View.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_report_un_check,0,0,0);
                    teachOption2View.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_report_un_check,0,0,0);
                    teachOption3View.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_report_is_check,0,0,0);
                    break;
                // Submit shows the prompt for each unanswered question and hides it for each
                // answered one; INVISIBLE keeps the prompt's space. For example, action 2, study
                // 0, teach -1 shows only the study prompt and returns without calling onSubmit or
                // closing.
                case R.id.click_tv:
                    if(submitListener != null){
                        if(actionChoice == 0){
                            remindTv1.setVisibility(View.VISIBLE);
                        }else{
                            remindTv1.setVisibility(View.INVISIBLE);
                        }
                        if(studyChoice == 0){
                            remindTv2.setVisibility(View.VISIBLE);
                        }else{
                            remindTv2.setVisibility(View.INVISIBLE);
                        }
                        if(teachChoice == 0){
                            remindTv3.setVisibility(View.VISIBLE);
                        }else{
                            remindTv3.setVisibility(View.INVISIBLE);
                        }
                        
                        // Any zero blocks submission, and the form stays open.
                        if(actionChoice == 0 || studyChoice == 0 || teachChoice == 0){
                            return;
                        }

                        // Reports the constructor's score with the three answers, then closes.
                        submitListener.onSubmit(score,actionChoice,studyChoice,teachChoice);
                        dismiss();
                    }else{
                        // Notice mode: the button simply closes.
                        dismiss();
                    }
                    break;
                // The close area dismisses in both modes without checking or reporting anything.
                case R.id.close_view:
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * onCreate reads this to choose the mode, so setting it after the first show does not change
     * which view appears. The click handler reads it on each tap.
     */
    public void setSubmitListener(OnReportSubmitListener submitListener) {
        this.submitListener = submitListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both modes share this layout: view1 holds the form and view2 the notice, and each mode
        // method sets which one is visible.
        setContentView(R.layout.dialog_class_report);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Outside taps do not close it; the close view or the button do.
        setCanceledOnTouchOutside(false);
        if(submitListener != null){
            bindChoiceViews();
        }else{
            // Text containing 分, 时 or 天 is treated as a remaining time. Any other text, or none
            // (the score constructor), means check-in has ended.
            if(reportTime != null && (reportTime.contains("分") || reportTime.contains("时") || reportTime.contains("天"))){
                showTimeState();
            }else{
                showFailedState();
            }

        }
    }

    /**
     * action, study and teach each arrive as 2, 1 or -1, never 0.
     */
    public interface OnReportSubmitListener{
        void onSubmit(int score, int action, int study, int teach);
    }
}
