/*
 * Shows the credits earned by a report in a centred, transparent dialog that ignores outside
 * touches.
 */
package com.valvolor.ms.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.valvolor.ms.R;

public class ReportSuccessDialog extends Dialog {
	private String score;
	/**
	 * The score is only stored here; it reaches the two text views in onCreate, because the layout
	 * is not inflated until then.
	 */
	public ReportSuccessDialog(Context context,String score) {
		super(context, R.style.LoadingDialog);
		this.score = score;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_report_success);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setCanceledOnTouchOutside(false);
		((TextView)findViewById(R.id.score_tv1)).setText("+"+score);
		((TextView)findViewById(R.id.score_tv2)).setText("学分+"+score);
	}
}
