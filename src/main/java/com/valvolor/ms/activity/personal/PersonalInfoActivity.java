/*
 * Shows the signed-in user's profile and lets them change it: fields open their own edit screens,
 * the birthday is edited in a date dialog and posted here, and the avatar comes from the camera or
 * a photo picker, is cropped and then uploaded. A MyPersonCenterObject is read from the launch
 * intent in onCreate, and refreshViews redraws every row from it. An EventBus subscription
 * replaces that object whenever a new one is posted. All avatar steps share one file, photoUri,
 * which is the camera output, the copy target, the crop output and the upload source.
 */
package com.valvolor.ms.activity.personal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvolor.ms.R;
import com.valvolor.ms.activity.MainActivity;
import com.valvolor.ms.base.BaseActivity;
import com.valvolor.ms.config.ApiUrls;
import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.http.HttpHelper;
import com.valvolor.ms.http.Result;
import com.valvolor.ms.http.ResponseCallback;
import com.valvolor.ms.util.DataCleanManager;
import com.valvolor.ms.util.ILog;
import com.valvolor.ms.util.ImageLoader;
import com.valvolor.ms.util.InternetTool;
import com.valvolor.ms.util.MyTransition;
import com.valvolor.ms.util.ParseToIntMumber;
import com.valvolor.ms.util.Tool;
import com.valvolor.ms.value.MyPersonCenterObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 个人资料页
 */

@ContentView(R.layout.activity_personer_info)
public class PersonalInfoActivity extends BaseActivity {

    @ViewInject(R.id.actionbar_second_title)
    private TextView titleTv;

    @ViewInject(R.id.persion_info_head_iv)
    private ImageView headIv;
    @ViewInject(R.id.persion_info_name_tv)
    private TextView nameTv;
    @ViewInject(R.id.persion_info_real_name_tv)
    private TextView realNameTv;
    @ViewInject(R.id.persion_info_tel_tv)
    private TextView telTv;
    @ViewInject(R.id.persion_info_sex_tv)
    private TextView sexTv;
    @ViewInject(R.id.persion_info_birthday_tv)
    private TextView birthdayTv;
    @ViewInject(R.id.persion_info_location_tv)
    private TextView locationTv;
    @ViewInject(R.id.persion_info_to_edit_name_iv)
    private View editNameIv;

    /**
     * Profile being shown and edited; it is replaced by posted events and patched in place after a
     * birthday update succeeds.
     */
    private MyPersonCenterObject personalInfo;

    private Dialog dialog;
    private DatePicker datePicker;

    /**
     * Dialog order matters: index 0 starts the camera and index 1 starts the photo picker in
     * onPersionInfoHeadLayoutClick.
     */
    final String[] photoOptions = {"拍照", "选择本地图片"};
    /**
     * Kept apart from the request codes 0 (camera) and 101 (picker) so onActivityResult can tell
     * the crop result from the other two.
     */
    final int CROP_REQUEST_CODE = 1111;
    /**
     * One file URI used by every avatar step, so each step reads what the step before it wrote.
     */
    private Uri photoUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleTv.setText("个人资料");
        Intent intent = getIntent();
        // The incoming key is "personal_info", while the edit screens are sent the object under
        // "personer_info".
        if (intent.hasExtra("personal_info")) {
            personalInfo = (MyPersonCenterObject) intent.getSerializableExtra("personal_info");
        }
        // With no extra or a null object there is nothing to show, so the screen closes instead of
        // drawing empty rows.
        if (personalInfo == null) {
            finishWithAnimation();
        } else {
            refreshViews();
        }
        // Built after the null check, so it is set even when the activity is already finishing.
        photoUri = Uri.parse("file://" + Tool.getSysPhotoImagePath(this));

    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onStart, so the subscription lasts through stop and
        // restart and ends only when the activity is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Any posted MyPersonCenterObject replaces the current profile and redraws the rows; null
     * posts are ignored so the screen keeps its data.
     */
    @Subscribe
    public void onEventMyPersonCenterObject(MyPersonCenterObject personalInfo) {
        if (personalInfo != null) {
            this.personalInfo = personalInfo;
            refreshViews();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground, and registering an object twice is
        // refused by EventBus, so the check is needed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Event(R.id.persion_info_head_layout)
    private void onPersionInfoHeadLayoutClick(View v) {
        // Choosing the camera writes the full-size shot straight into photoUri through
        // EXTRA_OUTPUT; its result comes back under request code 0.
        new AlertDialog.Builder(this).setItems(photoOptions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    startActivityForResult(takePictureIntent, 0);
                } else if (which == 1) {
                    // Sets MainActivity's static photoSelectLimit to 1 before opening
                    // SelectPhotoActivity, whose result arrives under request code 101 with a
                    // "path" extra.
                    MainActivity.photoSelectLimit = 1;
                    Intent intent = new Intent(PersonalInfoActivity.this, SelectPhotoActivity.class);
                    startActivityForResult(intent, 101);
                }
            }
        }).show();
    }

    @Event(R.id.actionbar_second_left)
    private void onActionbarSecondLeftClick(View v) {
        finishWithAnimation();
    }

    /**
     * Tapping the name text does the same as tapping the edit icon; refreshViews disables this
     * view when the name may not be edited.
     */
    @Event(R.id.persion_info_name_tv)
    private void onPersionInfoNameTvClick(View v) {
        onPersionInfoToEditNameIvClick(null);
    }

    @Event(R.id.persion_info_to_edit_name_iv)
    private void onPersionInfoToEditNameIvClick(View v) {
        Intent intent = new Intent(this, ModifyPersonNameActivity.class);
        intent.putExtra("personer_info", personalInfo);
        startActivity(intent);
        MyTransition.ComeIn(this);
    }

    @Event(R.id.persion_info_real_name_layout)
    private void onPersionInfoRealNameLayoutClick(View v) {
        Intent intent = new Intent(this, ModifyRealNameActivity.class);
        intent.putExtra("personer_info", personalInfo);
        startActivity(intent);
        MyTransition.ComeIn(this);
    }

    @Event(R.id.persion_info_tel_layout)
    private void onPersionInfoTelLayoutClick(View v) {
        Intent intent = new Intent(this, ModifyTelActivity.class);
        intent.putExtra("personer_info", personalInfo);
        startActivity(intent);
        MyTransition.ComeIn(this);
    }

    @Event(R.id.persion_info_sex_layout)
    private void onPersionInfoSexLayoutClick(View v) {
        Intent intent = new Intent(this, ModifySexActivity.class);
        intent.putExtra("personer_info", personalInfo);
        startActivity(intent);
        MyTransition.ComeIn(this);
    }

    @Event(R.id.persion_info_birthday_layout)
    private void onPersionInfoBirthdayLayoutClick(View v) {
        showBirthdayDialog();
    }

    @Event(R.id.persion_info_location_layout)
    private void onPersionInfoLocationLayoutClick(View v) {
        Intent intent = new Intent(this, ModifyLocationActivity.class);
        intent.putExtra("personer_info", personalInfo);
        startActivity(intent);
        MyTransition.ComeIn(this);
    }

    /**
     * Builds a fresh dialog on every call and stores it and its picker in fields, because the OK
     * listener reads both. The picker starts at the stored birthday, or at today when none is
     * stored.
     */
    public void showBirthdayDialog() {
        dialog = new Dialog(this, R.style.TANCStyle);
        dialog.setContentView(R.layout.dialog_time_day);
        datePicker = (DatePicker) dialog.findViewById(R.id.date_picker);
        dialog.findViewById(R.id.date_picker_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String year = String.valueOf(datePicker.getYear());
                // DatePicker months run from 0 to 11, so one is added; for March the picker gives
                // 2 and the result is 3 before twoDigits formats it.
                String month = String.valueOf(ParseToIntMumber.twoDigits(datePicker.getMonth() + 1));
                String day = String.valueOf(ParseToIntMumber.twoDigits(datePicker.getDayOfMonth()));
                dialog.cancel();
                // The values are compared as strings with the stored fields, so an unchanged date
                // only shows a notice and sends no request.
                if (year.equals(personalInfo.getBirthyear()) && month.equals(personalInfo.getBirthmonth()) && day.equals(personalInfo.getBirthday())) {
                    ILog.makeTextShort("没有任何修改");
                } else {
                    // The chosen moment is read from the calendar view in milliseconds; a date
                    // later than now is rejected and nothing is sent.
                    Date picked = new Date(datePicker.getCalendarView().getDate());
                    Date today = new Date();
                    if (today.before(picked)) {
                        ILog.makeTextShort("请选择今天之前的日期");
                    } else {
                        updateBirthday(year, month, day);
                    }
                }
            }
        });
        dialog.getWindow().setWindowAnimations(R.style.mystyle);
        int year = ParseToIntMumber.toIntOrZero(personalInfo.getBirthyear());
        // Converted back to the picker's zero-based month, so a stored month of 3 becomes index 2.
        int month = ParseToIntMumber.toIntOrZero(personalInfo.getBirthmonth()) - 1;
        int day = ParseToIntMumber.toIntOrZero(personalInfo.getBirthday());


        // A year that parses to 0, or a month below index 0 (a stored month that parses to 0),
        // means there is no usable birthday, and the picker starts at today's date.
        if (year == 0 || month < 0) {
            Calendar calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }

        // The change listener is empty because the date is only read when OK is tapped.
        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
            }
        });
        dialog.show();
    }


    /**
     * 更新生日
     *
     * @param year
     * @param month
     * @param day
     */
    private void updateBirthday(final String year, final String month, final String day) {
        // Posts all three birthday parts with the user id; personalInfo is updated only after the
        // server reports success.
        RequestParams params = new RequestParams(ApiUrls.userProfileUpdateUrl);
        params.addBodyParameter("uid", MyDB.userId);
        params.addBodyParameter("birthyear", year);
        params.addBodyParameter("birthmonth", month);
        params.addBodyParameter("birthday", day);
        pendingRequest = HttpHelper.postForString(this, params, true, new ResponseCallback.StringCallback() {

            @Override
            public void onFinished() {
                // Runs after both success and error, so the row is always redrawn from
                // personalInfo; after a failure it shows the old date again.
                refreshViews();
            }

            @Override
            public void onError(Result<String> err) {
                ILog.makeTextShort(err.getMessage());
            }

            @Override
            public void onSuccess(String result) {
                if (InternetTool.getInstance().isSuccess(result)) {
                    ILog.makeTextShort("生日修改成功");
                    personalInfo.setBirthyear(year);
                    personalInfo.setBirthmonth(month);
                    personalInfo.setBirthday(day);
                    birthdayTv.setText(year + "." + month + "." + day);
                } else {
                    ILog.makeTextShort(InternetTool.getInstance().getMsg(result));
                }
            }
        });
    }

    /**
     * 同步个人数据视图
     */
    private void refreshViews() {
        if (personalInfo == null) {
            finishWithAnimation();
        } else {
            if (Tool.isStringEnable(personalInfo.getHead_img())) {
                ImageLoader.getInstance().disPlayImage(personalInfo.getHead_img(), headIv);
            }
            if (Tool.isStringEnable(personalInfo.getUser_name())) {
                nameTv.setText(personalInfo.getUser_name());
                // Only names that contain "user_" keep the edit icon and the tappable text; for
                // any other name both are turned off.
                if (personalInfo.getUser_name().contains("user_")) {
                    editNameIv.setVisibility(View.VISIBLE);
                    nameTv.setEnabled(true);
                } else {
                    nameTv.setEnabled(false);
                    editNameIv.setVisibility(View.GONE);
                }
            } else {
                nameTv.setText("未填写");
            }
            if (Tool.isStringEnable(personalInfo.getRealname())) {
                realNameTv.setText(personalInfo.getRealname());
            } else {
                realNameTv.setText("未填写");
            }
            if (Tool.isStringEnable(personalInfo.getMobile())) {
                telTv.setText(personalInfo.getMobile());
            } else {
                telTv.setText("未填写");
            }
            if (Tool.isStringEnable(personalInfo.getGender())) {
                String sex = personalInfo.getGender();
                // Gender is trimmed and matched as text: "1" shows 男, "2" shows 女, and any other
                // non-empty value shows the third label.
                if (sex.trim().equals("1")) {
                    sexTv.setText("男");
                } else if (sex.trim().equals("2")) {
                    sexTv.setText("女");
                } else {
                    sexTv.setText("就不告诉你");
                }
            } else {
                sexTv.setText("未填写");
            }

            // Only the year decides if a birthday exists; month and day are joined as stored, so
            // "1990", "03", "07" show as 1990.03.07.
            if (Tool.isStringEnable(personalInfo.getBirthyear())) {
                birthdayTv.setText(personalInfo.getBirthyear() + "." + personalInfo.getBirthmonth() + "." + personalInfo.getBirthday());
            } else {
                birthdayTv.setText("未填写");
            }

            String province = personalInfo.getProvince();
            String city = personalInfo.getCity();
            // Province and city are joined with no separator when both exist; if only one exists
            // it is shown alone.
            if (Tool.isStringEnable(province) && Tool.isStringEnable(city)) {
                locationTv.setText(province + city);
            } else if (Tool.isStringEnable(province)) {
                locationTv.setText(province);
            } else if (Tool.isStringEnable(city)) {
                locationTv.setText(city);
            } else {
                locationTv.setText("未填写");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the old avatar stays.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101:
                    if (data != null) {
                        String path = data.getStringExtra("path");
                        // A picked file that is not already photoUri is copied into it and then
                        // cropped; if it already is photoUri, it is shown and uploaded at once
                        // without cropping.
                        if (path != null && (!path.equals(photoUri.getPath()))) {
                            copyFile(path, photoUri.getPath());
                            cropImage(photoUri, 200, 200, CROP_REQUEST_CODE);
                        } else {
                            // Clearing the image first makes the ImageView forget its last URI;
                            // setImageURI with an equal URI would not reload the new file
                            // otherwise.
                            headIv.setImageBitmap(null);
                            headIv.setImageURI(photoUri);
                            uploadHeadImage();
                        }
                    }
                    break;
                case 0:
                    // The camera already wrote into photoUri, so that file is cropped in place.
                    cropImage(photoUri, 200, 200, CROP_REQUEST_CODE);
                    break;
                // The crop wrote its output back into photoUri, so the file is shown and uploaded.
                case CROP_REQUEST_CODE:
                    headIv.setImageBitmap(null);
                    headIv.setImageURI(photoUri);
                    uploadHeadImage();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 复制单个文件
     *
     * @param oldPath String 原文件路径+文件名
     * @param newPath String 复制后路径+文件名
     */
    public void copyFile(String oldPath, String newPath) {
        try {
            File oldFile = new File(oldPath);
            File newFile = new File(newPath);
            if (!oldFile.exists()) {
                return;
            }


            // FileOutputStream truncates an existing target, so a file left by an earlier photo is
            // fully overwritten.
            if (!newFile.exists()) {
                newFile.createNewFile();
            }

            FileInputStream fileInputStream = new FileInputStream(oldFile);
            FileOutputStream fileOutputStream = new FileOutputStream(newFile);
            byte[] buffer = new byte[1444];
            int bytesRead = 0;
            while ((bytesRead = fileInputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, bytesRead);
            }
            fileInputStream.close();
            fileOutputStream.close();
        } catch (Exception e) {
            ILog.e("FILE ERROR", "复制单个文件操作出错");
            e.printStackTrace();
        }
    }


    /**
     * 调用系统裁剪图片的方法
     *
     * @param uri
     */
    private void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        //将剪切的图片保存到目标Uri中
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(uri.getPath())));
        // With return-data off the image arrives only as the file, not as a Bitmap in the result
        // intent.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, requestCode);
    }


    /**
     * Sends photoUri's file as a multipart upload with the user id and a date-based auth key. On
     * success it clears the image caches and shows the new avatar.
     */
    public void uploadHeadImage() {
        File uploadFile = new File(photoUri.getPath());
        // Stops with a notice when the crop or copy left no file, so no empty upload is sent.
        if (uploadFile == null || !uploadFile.exists()) {
            ILog.makeText("图片为空");
            return;
        }
        RequestParams params = new RequestParams(ApiUrls.uploadHeadImgUrl);
        params.setMultipart(true);

        Date date = new Date();
        // 按日期加盐做两次 MD5 作为接口校验
        String key = Tool.StringToMd5(Tool.StringToMd5(Tool.dateFormatDay.format(date) + "YOUR_AUTH_SALT"));

        params.addBodyParameter("file_name", uploadFile);
        params.addBodyParameter("uid", MyDB.userId);
        params.addBodyParameter("auth_key", key);
        pendingRequest = HttpHelper.postForString(this, params, true, new ResponseCallback.StringCallback() {

            @Override
            public void onFinished() {

            }

            @Override
            public void onError(Result<String> err) {
                if (!err.isSuccess()) {
                    ILog.makeTextShort("网络错误，请重试");
                }
            }

            @Override
            public void onSuccess(String result) {
                if (InternetTool.getInstance().isSuccess(result)) {
                    ILog.makeText("修改成功");
                    // Both xUtils image caches and the app's internal and external caches are
                    // cleared so the old avatar is not served again from any of them.
                    x.image().clearCacheFiles();
                    x.image().clearMemCache();
                    DataCleanManager.cleanInternalCache(PersonalInfoActivity.this);
                    DataCleanManager.cleanExternalCache(PersonalInfoActivity.this);
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        if (resultJson.has("data")) {
                            JSONObject dataJson = resultJson.getJSONObject("data");
                            if (dataJson.has("headImgUrl")) {
                                // Shows the URL returned by the server first; the worker thread
                                // below then puts back the local file after a delay.
                                ImageLoader.getInstance().disPlayImageL(dataJson.getString("headImgUrl"), headIv);
                                // Sleeps one second off the main thread, then goes back to the UI
                                // thread to reset the view to the local file; an interrupted sleep
                                // just moves that step earlier.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(1000);
                                        } catch (InterruptedException e) {
                                        }
                                        PersonalInfoActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                headIv.setImageBitmap(null);
                                                headIv.setImageURI(photoUri);
                                            }
                                        });
                                    }
                                }).start();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ILog.makeTextShort(InternetTool.getInstance().getMsg(result));
                }
            }
        });
    }


}
