/*
 * Centred result dialog on the doAsk layout whose content depends on mode, which the constructor
 * sets. The three-argument constructor gives mode 1: an icon, a message and a close icon. The
 * five-argument constructor gives mode 3: the same, plus a menu button whose label depends on the
 * menu type and whose tap passes that type, as a string, to the StringCallback.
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
import com.valvolor.ms.f.StringCallback;

public class ResultDialog extends Dialog {
    private int iconRes;//中间图标
    private String message;
    private String scoreText;
    private StringCallback resultCallback;
    private int mode = 1;//默认只显示一个图片和一排文字模式
    /**
     * Read only in mode 3. Values 1 and 2 pick the menu label, and any value is passed on to the
     * callback.
     */
    private int menuType;

    /**
     * Mode 1: no menu button and no callback.
     */
    public ResultDialog(Context context,int iconRes,String message) {
        super(context, R.style.CustomProgressDialog);
        mode = 1;
        this.iconRes = iconRes;
        this.message = message;
    }

    /**
     * @param type 菜单按钮类型
     */
    public ResultDialog(Context context,int iconRes,String message,int type,StringCallback callback) {
        super(context, R.style.CustomProgressDialog);
        mode = 3;
        this.iconRes = iconRes;
        this.message = message;
        this.menuType = type;
        resultCallback = callback;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_doask_result);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // An outside tap does not close it; the close icon does in every branch below.
        setCanceledOnTouchOutside(false);

        // Each branch looks up its own views, so a mode other than 1, 2 or 3 leaves the layout
        // unchanged with no close handler.
        if(mode == 1){
            ImageView centerIv = (ImageView)findViewById(R.id.doAskDialogCenterIv);
            TextView centerTv = (TextView)findViewById(R.id.doAskDialogTv);
            centerIv.setImageResource(iconRes);
            centerTv.setText(message);
            findViewById(R.id.doAskDialogIvClose).setOnClickListener(new View.OnClickListener() {//点击取消关闭
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }else if(mode == 2){
            TextView centerTv = (TextView)findViewById(R.id.doAskDialogTv);
            centerTv.setText("完成报到成功获得"+scoreText+"学分");
            findViewById(R.id.doAskDialogIvClose).setOnClickListener(new View.OnClickListener() {//点击取消关闭
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            TextView scoreTv = (TextView)findViewById(R.id.doAskDialogTvScore);
            scoreTv.setText("+" + scoreText);
        }else if(mode == 3){
            ImageView centerIv = (ImageView)findViewById(R.id.doAskDialogCenterIv);
            TextView centerTv = (TextView)findViewById(R.id.doAskDialogTv);
            centerIv.setImageResource(iconRes);
            centerTv.setText(message);
            findViewById(R.id.doAskDialogIvClose).setOnClickListener(new View.OnClickListener() {//点击取消关闭
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            TextView menu1 = (TextView)findViewById(R.id.doAskDialogMenu1);
            TextView menu2 = (TextView)findViewById(R.id.doAskDialogMenu2);

            // Type 1 uses the up_answer string, type 2 a fixed text, and any other type keeps the
            // layout's label.
            if(menuType == 1){
                menu1.setText(getContext().getString(R.string.up_answer));
            }else if(menuType == 2){
                menu1.setText("继续做题");
            }
            // Only this mode makes menu1 visible.
            menu1.setVisibility(View.VISIBLE);
            menu1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tap reports menuType as text (2 becomes "2") and does not dismiss the
                    // dialog. resultCallback must be non-null when this runs.
                    resultCallback.onResult(menuType + "");
                }
            });
        }
    }
}
