/*
 * A centred message dialog with a transparent background that does not close on outside touches,
 * configured through chainable setters after construction. The constructor inflates the layout and
 * looks up the public views once. setMessage and setTitleText change text only for strings that
 * pass Tool.isStringEnable. The two button setters reveal their button and wire a click that
 * dismisses the dialog before running the caller's listener.
 */
package com.valvolor.ms.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvolor.ms.R;
import com.valvolor.ms.util.ILog;
import com.valvolor.ms.util.Tool;

public class MsgDialog extends Dialog {

	public TextView messageView;
	public TextView titleView;
	public LinearLayout rightLayout;
	public LinearLayout titleLayout;
	public Button leftButton;
	public Button rightButton;

	public MsgDialog(Context context) {
		super(context, R.style.dialog);
		ILog.print("MsgDialog");
		setContentView(R.layout.dialog_msg);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setCanceledOnTouchOutside(false);
		messageView = (TextView) findViewById(R.id.tvMsg);
		titleView = (TextView) findViewById(R.id.tv_title);
		leftButton = (Button) findViewById(R.id.button1);
		rightButton = (Button) findViewById(R.id.button2);
		rightLayout = (LinearLayout) findViewById(R.id.llRight);
		titleLayout = (LinearLayout) findViewById(R.id.ll_title);
	}
	
	public MsgDialog setMessage(String msg) {
		ILog.print("setMessage");
		if (Tool.isStringEnable(msg) && messageView != null) {
			messageView.setText(msg);
		}
		return this;
	}
	
	/**
	 * The left button is shown even when text is null or blank, keeping its layout label. A null
	 * listener still gets a handler, so the button always closes the dialog.
	 */
	public MsgDialog setLeftButton(String text, final View.OnClickListener listener) {
		if (leftButton != null) {
			if (text != null && text.trim().length() > 0) {
				leftButton.setText(text);
			}
			leftButton.setVisibility(View.VISIBLE);
			if (listener != null) {
				leftButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Dismiss runs before the listener, so a listener that throws still leaves
						// the dialog closed.
						MsgDialog.this.dismiss();
						listener.onClick(v);
					}
				});
			} else {
				leftButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						MsgDialog.this.dismiss();
					}
				});
			}
		}
		return this;
	}
	
	public MsgDialog setTitleText(String text) {
		// The title row is made visible only here, so a dialog that never calls setTitleText keeps
		// whatever visibility the layout gives ll_title.
		if (Tool.isStringEnable(text) && titleLayout != null) {
			titleLayout.setVisibility(View.VISIBLE);
			titleView.setText(text);
		}
		return this;
	}
	
	public MsgDialog setRightButton(String text, final View.OnClickListener listener) {
		if (rightButton != null && rightLayout != null) {
			if (text != null && text.trim().length() > 0) {
				rightButton.setText(text);
			}
			// Unlike the left button, visibility is set on the llRight container, and both the
			// button and that layout must be found for anything to happen.
			rightLayout.setVisibility(View.VISIBLE);
			if (listener != null) {
				rightButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						MsgDialog.this.dismiss();
						listener.onClick(v);
					}
				});
			} else {
				rightButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						MsgDialog.this.dismiss();
					}
				});
			}
		}
		return this;
	}
}
