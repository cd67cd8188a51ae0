/*
 * Displays a teacher's face, name, QQ, phone and email in a centred dialog that closes on an
 * outside touch or on the close icon. The constructor inflates the layout and caches the views, so
 * setTeacherInfo can be called right after construction; it returns the dialog for chaining.
 */
package com.valvolor.ms.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.valvolor.ms.R;
import com.valvolor.ms.util.ImageLoader;
import com.valvolor.ms.view.CircleImageView;

public class TeacherInfoDialog extends Dialog {

	private CircleImageView teacherFaceView;
	private TextView  nameView,qqView,telView,emailView;
	
	public TeacherInfoDialog(Context context) {
		super(context, R.style.CustomProgressDialog);
		initViews();
	}
	
	private void initViews(){
		setContentView(R.layout.dialog_teacher_info);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setCanceledOnTouchOutside(true);
		
		teacherFaceView = (CircleImageView) findViewById(R.id.teacher_face_iv);
		nameView = (TextView) findViewById(R.id.teacher_name_tv);
		qqView = (TextView) findViewById(R.id.teacher_qq_tv);
		telView = (TextView) findViewById(R.id.teacher_tel_tv);
		emailView = (TextView) findViewById(R.id.teacher_email_tv);
		
		findViewById(R.id.left_close_iv).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TeacherInfoDialog.this.dismiss();
			}
		});
	}
	
	public TeacherInfoDialog setTeacherInfo(String faceUrl,String name,String qq,String tel,String email){
		// The face image is loaded through the ImageLoader singleton. The four text fields are set
		// as given, with no check for null or empty values.
		ImageLoader.getInstance().disPlayImage(faceUrl, teacherFaceView);
		nameView.setText(name);
		qqView.setText(qq);
		telView.setText(tel);
		emailView.setText(email);
		return this;
	}
}
