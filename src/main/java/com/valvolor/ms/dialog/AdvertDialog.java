/*
 * Shows a promotional image in a centred dialog with a transparent window and a close icon, and
 * opens WebActivity when the image is tapped. The image address and the jump address are fixed at
 * construction. onCreate reads the image address and the image's click handler reads the jump
 * address, so neither can be changed once the dialog is built.
 */
package com.valvolor.ms.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.valvolor.ms.R;
import com.valvolor.ms.activity.WebActivity;
import com.valvolor.ms.config.PageKeys;
import com.valvolor.ms.util.ImageLoader;
import com.valvolor.ms.util.Tool;
import com.umeng.analytics.MobclickAgent;

import org.xutils.common.util.DensityUtil;

public class AdvertDialog extends Dialog {
    private String imageUrl;
    private String jumpUrl;

    public AdvertDialog(Context context,String imageUrl,String jumpUrl) {
        super(context, R.style.dialog);
        this.imageUrl = imageUrl;
        this.jumpUrl = jumpUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_advert);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Outside taps are ignored, so the close icon is the visible way to leave.
        setCanceledOnTouchOutside(false);

        ImageView imageView = (ImageView) findViewById(R.id.dialog_advert_iv);
        // If Tool.isStringEnable rejects the image address, the dialog dismisses itself while it
        // is still being created.
        if(Tool.isStringEnable(imageUrl)){
            ImageLoader.getInstance().disPlayImageCircle(imageUrl,imageView, DensityUtil.dip2px(280),DensityUtil.dip2px(450), DensityUtil.dip2px(10));
        }else{
            dismiss();
        }


        findViewById(R.id.dialog_advert_close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the jump address is missing, the tap does nothing. Otherwise the click is
                // logged to analytics first, then WebActivity starts with the address plus a fixed
                // path suffix in the "url" extra.
                if(Tool.isStringEnable(jumpUrl)){
                    MobclickAgent.onEvent(getContext(), PageKeys.adClickPage);
                    Intent intent = new Intent(getContext(), WebActivity.class);
                    intent.putExtra("url", jumpUrl + "/tag/APP-AN-AD-ZDWX");
                    getContext().startActivity(intent);
                }
            }
        });
    }
}
