/*
 * Lets the user pick one local image, either from a folder-grouped photo grid or from a new camera
 * shot that is then cropped, and returns its file path as the activity result under the key
 * "path". onCreate starts a background MediaStore scan that fills the folder list and counters. It
 * then posts to loadHandler, which runs showPhotos on the UI thread to build the full sorted path
 * list, put an all-photos entry at the head of the folder list and attach the grid adapter. The
 * folder popup swaps the grid contents between one folder and that full list. The camera flow runs
 * capture (request 1000), then a crop of the same file (request 1001), then finishes with that
 * file's path.
 */
package com.valvolor.ms.activity.personal;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.valvolor.ms.R;
import com.valvolor.ms.photo.SelectPhotoAdapter;
import com.valvolor.ms.photo.SelectPhotoAdapter.PhotoSelectListener;
import com.valvolor.ms.photo.ImageFolder;
import com.valvolor.ms.photo.FolderAdapter;
import com.valvolor.ms.activity.MainActivity;
import com.valvolor.ms.base.BaseActivity;
import com.valvolor.ms.util.Tool;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * 选取本地图片
 */
public class SelectPhotoActivity extends BaseActivity {

	private ProgressDialog loadingDialog;

	private int totalPhotoCount = 0;// 图片总数
	private int maxPhotoCount = 0;// 存放图片最多的那个目录的图片数
	/**
	 * The cursor yields one row per image, so this set stops a folder from being counted once per
	 * image; it is set to null when the scan ends, so it serves a single scan only.
	 */
	private HashSet<String> scannedDirs = new HashSet<String>();// 存放扫描过的文件夹路径
	/**
	 * Filled by the scan thread in the order each folder's newest image appears; showPhotos later
	 * inserts the all-photos entry at index 0, which the popup's position checks depend on.
	 */
	private List<ImageFolder> dirItems = new ArrayList<ImageFolder>();// 每个文件夹里面的图片具体信息
	/**
	 * Starts as an empty path rather than null; the scan sets it to the folder with the most
	 * matching files, and the popup later reuses it for the folder the user picks.
	 */
	private File maxPhotoDir = new File("");// 存放图片的文件夹
	/**
	 * This same list instance is handed to SelectPhotoAdapter, then refilled in place and passed
	 * again through setData whenever the folder changes.
	 */
	private List<String> photoPaths = new ArrayList<String>();// 当前展示的图片路径
	private List<String> dirPhotoNames = new ArrayList<String>();// 文件夹中图片名字列表
	/**
	 * Snapshot of the full sorted list taken in showPhotos, so choosing the all-photos entry can
	 * restore it after photoPaths was refilled with a single folder.
	 */
	private List<String> allPhotoPaths = new ArrayList<String>();// 所有图片列表
    private ArrayList<String> selectedPaths = new ArrayList<String>();// 选中得图片路径
    private ArrayList<String> cropResultPaths = new ArrayList<String>();// 裁剪后得图片路径
    
	private PopupWindow dirPopupWindow;// 图片目录集合弹窗
	private View popupView;// 图片目录集合布局

	private int screenHeight;// 屏幕高度

	private FolderAdapter dirAdapter;// 文件夹适配器
	private SelectPhotoAdapter photoAdapter;//图片适配器

	private ImageView arrowImage;
	private GridView photoGridView;
	private ListView dirListView;
	private TextView selectedDirText;
	private Animation showAnimation, hideAnimation;
	
	/**
	 * Camera output file; the crop writes back into the same file, and the request 1001 branch
	 * reads its path from here.
	 */
	private Uri photoUri;
	private String cameraImagePath;


	private void initViews() {
		photoGridView = (GridView) findViewById(R.id.gird_photo_list);
		selectedDirText = (TextView) findViewById(R.id.selected_photo_name_text);
		arrowImage = (ImageView)findViewById(R.id.selected_photo_name_iv);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_photo);
		// The selection lives in a static list on the adapter that outlives this activity, so it
		// is emptied before each new pick.
		SelectPhotoAdapter.selectedPhotos.clear();//清空选中图片
		DisplayMetrics outMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		screenHeight = outMetrics.heightPixels ;
		initViews();
		loadPhotos();
		initEvent();
	}

	/**
	 * 加载手机内存储的本地图片
	 */
	private void loadPhotos() {
		// Without mounted storage no dialog is shown and no scan runs, so showPhotos is never
		// reached and the grid stays empty.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
			return;
		}
		loadingDialog = ProgressDialog.show(this,null,"正在加载...");
		new Thread(new Runnable() {
			public void run() {
				Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver contentResolver = getContentResolver();
				// Rows come newest-added first, so the first path seen for a folder is its newest
				// image, and that path is what setName stores for the folder.
				Cursor cursor = contentResolver.query(imageUri, new String[] {
						MediaStore.Images.Media.DATA }, "", null, MediaStore.Images.Media.DATE_ADDED + " DESC");
				if (cursor != null) {
					String lastPhotoName = null;
					while(cursor.moveToNext()) {
						String path = cursor.getString(cursor
								.getColumnIndex(MediaStore.Images.Media.DATA));
						if (lastPhotoName == null) {
							lastPhotoName = path;
						}
						File parentFile = new File(path).getParentFile();
						if (parentFile == null)
							continue;
						String dirPath = parentFile.getAbsolutePath();
						if (scannedDirs.contains(dirPath)) {
							continue;
						} else {
							scannedDirs.add(dirPath);
							ImageFolder dir = new ImageFolder();
							dir.setPath(dirPath);
							dir.setName(path);
							// The folder is already recorded in scannedDirs at this point, so an
							// unreadable folder is skipped for good and never added to dirItems.
							if (parentFile.list() == null)
								continue;
							// Counts by case-sensitive file extension only: a folder with a.jpg
							// and b.png counts 2, while c.JPG and d.gif count 0. The cursor itself
							// only serves to discover folders.
							int photoCount = parentFile.list(new FilenameFilter() {
								public boolean accept(File dir, String filename) {
									if (filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg"))
										return true;
									return false;
								}
							}).length;
							totalPhotoCount += photoCount;
							dir.setCount(photoCount);
							dirItems.add(dir);
							// Strictly greater keeps the earlier folder on a tie, e.g. counts 5
							// then 5 leave the first folder as maxPhotoDir.
							if (photoCount > maxPhotoCount) {
								maxPhotoCount = photoCount;
								maxPhotoDir = parentFile;
							}
						}
					}
					cursor.close();
				}
				scannedDirs = null;
				// Hands the results to the UI thread; the fields filled above are read in
				// showPhotos only after this message arrives.
				loadHandler.sendEmptyMessage(0x110);
			}
		}).start();
	}

	private Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler was created on the UI thread, so dismissing the dialog and touching
			// views happen on that thread.
			loadingDialog.dismiss();
			showPhotos();
		}
	};

	private void showDirPopup() {
		// Built only once; dirItems is passed by reference, so the adapter sees the all-photos
		// entry that showPhotos inserted.
		if (dirPopupWindow == null) {
			popupView = LayoutInflater.from(this).inflate(R.layout.popuwindow_select_photo_dir_list, null);
			dirListView = (ListView) popupView.findViewById(R.id.id_list_dirs);
			dirPopupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			dirAdapter = new FolderAdapter(this, dirItems);
			dirListView.setAdapter(dirAdapter);
		}
		// Focus, outside touch and a background drawable are set together so touches outside the
		// window can close the popup.
		dirPopupWindow.setFocusable(true);
		dirPopupWindow.setOutsideTouchable(true);
		dirPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		showAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, 1.0f);
		hideAnimation = new TranslateAnimation(0.0f, 0.0f, 1.0f, 0.0f);
		showAnimation.setDuration(500);
		hideAnimation.setDuration(500);
		dirPopupWindow.showAsDropDown(selectedDirText, 0, 0);
		arrowImage.setImageResource(R.drawable.course_up_pre_xxh);
		popupView.startAnimation(showAnimation);
		dirPopupWindow.setOnDismissListener(new OnDismissListener() {
			
			public void onDismiss() {
			}
		});
		
		// Hiding is driven by this animation: the window is dismissed and the arrow turned down
		// only when it ends, so callers start hideAnimation instead of calling dismiss.
		hideAnimation.setAnimationListener(new AnimationListener() {
			
			public void onAnimationStart(Animation animation) {
			}
			
			public void onAnimationRepeat(Animation animation) {
			}
			
			public void onAnimationEnd(Animation animation) {
				dirPopupWindow.dismiss();
				arrowImage.setImageResource(R.drawable.course_down_pre_xxh);
			}
		});
		
		dirListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The all-photos entry is stored as "/所有图片" and shows here as "所有图片".
				selectedDirText.setText(dirItems.get(position).getFolderName().replace("/", ""));
				// Exactly one entry stays selected: every flag is cleared before the tapped one is
				// set.
				for(int i=0;i<dirItems.size();i++){
					dirItems.get(i).setSelected(false);
				}
				dirItems.get(position).setSelected(true);
				dirAdapter.setFolders(dirItems);
				// Position 0 is the "all photos" entry inserted at the head of dirItems in
				// showPhotos.
				if (position != 0) {
					// Lists the folder fresh from disk instead of trusting the scan count, builds
					// full paths as folder path + "/" + name, and sorts them newest first.
					maxPhotoDir = new File(dirItems.get(position).getPath());
					dirPhotoNames = Arrays.asList(maxPhotoDir.list(new FilenameFilter() {
						public boolean accept(File dir, String filename) {
							if (filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg"))
								return true;
							return false;
						}
					}));
					List<String> photos = new ArrayList<String>();
					for (String dirPhotoName : dirPhotoNames) {
						photos.add(dirItems.get(position).getPath() + "/" + dirPhotoName);
					}
					photoPaths.clear();
					photoPaths.addAll(photos);
					Collections.sort(photoPaths, new ModifiedTimeComparator());
				}else{
					photoPaths.clear();
					photoPaths.addAll(allPhotoPaths);
				}
				// With no photos there is no adapter, and the only entry is "all photos".
				if (photoAdapter != null) {
					photoAdapter.setData(photoPaths);
				}
				if (dirPopupWindow != null) {
					// The popup closes through hideAnimation's end listener.
					popupView.startAnimation(hideAnimation);
				}
			}
		});
	}
	
	private void initEvent(){
		findViewById(R.id.actionbar_back).setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
		selectedDirText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
					// Three states: never built, so build and show it; showing, so animate out and
					// dismiss at animation end; built but hidden, so show again with the stored
					// animations.
					if (dirPopupWindow == null) {
						showDirPopup();
					} else if (dirPopupWindow != null && dirPopupWindow.isShowing()) {
						popupView.startAnimation(hideAnimation);
					} else if (dirPopupWindow != null && !dirPopupWindow.isShowing()) {
						dirPopupWindow.showAsDropDown(selectedDirText, 0, 0);
						popupView.startAnimation(showAnimation);
						arrowImage.setImageResource(R.drawable.course_up_pre_xxh);
					}
			}
		});
	}

	/**
	 * 展示图片列表选择
	 */
	public void showPhotos() {
		if (maxPhotoDir == null) {
			Toast.makeText(getApplicationContext(), "一张图片没扫描到", Toast.LENGTH_SHORT).show();
			return;
		}
		photoPaths.clear();
		allPhotoPaths.clear();
		List<String> dirPhotoPath = new ArrayList<String>();
		List<String> dirPhotos = new ArrayList<String>();
		// Each folder is listed again here on the UI thread, so the grid reflects the files now on
		// disk; a folder deleted since the scan adds nothing.
		for(ImageFolder dirInfo : dirItems){
			File dirFile = new File(dirInfo.getPath());
			// The two scratch lists are reused for every folder and cleared first, so one folder's
			// names never carry into the next.
			dirPhotos.clear();
			dirPhotoPath.clear();
			if(dirFile.exists()){
				dirPhotoNames = Arrays.asList(dirFile.list(new FilenameFilter() {
					public boolean accept(File dir, String filename) {
						if (filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg"))
							return true;
						return false;
					}
				}));
				dirPhotos.addAll(dirPhotoNames);
				for (String dirPhotoName : dirPhotos) {
					dirPhotoPath.add(dirInfo.getPath() + "/" + dirPhotoName);
				}
				photoPaths.addAll(dirPhotoPath);
			}
		}
		// Newest modification time first across all folders.
		Collections.sort(photoPaths, new ModifiedTimeComparator());//排序
		ImageFolder allPhotos = new ImageFolder();
		allPhotos.setCount(photoPaths.size());
		allPhotos.setSelected(true);
		allPhotos.setFolderName("/所有图片");
		if(photoPaths.size() > 1){
			allPhotos.setName(photoPaths.get(0));
		}
		// Index 0 is reserved for this entry; the popup treats position 0 as all photos.
		dirItems.add(0, allPhotos);
		if (photoPaths.size() != 0) {
			allPhotoPaths.addAll(photoPaths);
			// The adapter receives photoPaths itself, the same list the popup later refills.
			photoAdapter = new SelectPhotoAdapter(this, photoPaths, MainActivity.photoSelectLimit);
			photoGridView.setAdapter(photoAdapter);
			photoAdapter.setPhotoSelectListener(new PhotoSelectListener() {
				
				@Override
				public void photoClick(List<String> imgPath) {
					selectedPaths.clear();
					selectedPaths.addAll(imgPath);
					
					//photoSelectLimit  用于设置选择图片数量
					if(selectedPaths!=null&&selectedPaths.size()!=0&&selectedPaths.size()<=MainActivity.photoSelectLimit){
						System.out.println("path:::"+selectedPaths.get(0));
						Intent intent = new Intent(SelectPhotoActivity.this,PersonalInfoActivity.class);
						intent.putExtra("path",selectedPaths.get(0));
						SelectPhotoActivity.this.setResult(RESULT_OK, intent);
					}else if(selectedPaths!=null&&selectedPaths.size()==0&&selectedPaths.size()<=MainActivity.photoSelectLimit){

					}else {
						Toast.makeText(SelectPhotoActivity.this, "最多选择" + MainActivity.photoSelectLimit + "张图片", Toast.LENGTH_SHORT).show();
					}
					finish();
				}

                @Override
                public void onCameraClick() {
                    // The captured image is written to this file, and onActivityResult later
                    // rebuilds the uri from cameraImagePath to crop it.
                    cameraImagePath = Tool.getSysPhotoImagePath(SelectPhotoActivity.this);
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraImagePath)));
                        startActivityForResult(cameraIntent, 1000);
                    } else {
                        Toast.makeText(SelectPhotoActivity.this, "请插入SD卡", Toast.LENGTH_SHORT).show();
                    }
                }
			});
		}
	}

	/**
	 * Orders paths newest modification first: for times 100 and 200, compare returns 1, so the
	 * file at 200 sorts ahead. When either file is missing it returns -1 whatever the argument
	 * order.
	 */
	private class ModifiedTimeComparator implements Comparator<String> {
		public int compareLastModified(String path1, String path2) {
			int lastModified = -1;
			File f1 = new File(path1);
			File f2 = new File(path2);
			if (f1.exists() && f2.exists()) {
				if (f1.lastModified() < f2.lastModified()) {
					lastModified = 1;
				} else if (f1.lastModified() == f2.lastModified()) {
					lastModified = 0;
				} else {
					lastModified = -1;
				}
			}
			return lastModified;
		}
		@Override
		public int compare(String lhs, String rhs) {
			return compareLastModified(lhs, rhs);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
			// Request 1000 is the camera capture and 1001 the crop started from it; other codes or
			// cancelled results leave the activity open.
			if (requestCode == 1000 && resultCode == RESULT_OK) {//拍照
				if (cameraImagePath != null) {
					photoUri = Uri.fromFile(new File(cameraImagePath));
					// Passes an output size of 0 by 0; startCrop uses this uri as both input and
					// output, so the crop writes over the captured file.
					startCrop(photoUri, 0,0, 1001);
				} 
			} else if(requestCode == 1001 && resultCode == RESULT_OK){
				cropResultPaths.clear();
				// The returned path is the captured file, which now holds the cropped image.
				cropResultPaths.add(photoUri.getPath());
				Intent intent = new Intent();
				intent.putExtra("path", cropResultPaths.get(0));
				setResult(RESULT_OK, intent);
				finish();
			}
	}
	
	private void startCrop(Uri uri, int outputX,int outputY, int requestCode){
		// An implicit crop action with the usual extras; which app handles it, and which extras it
		// honours, depends on the device.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例，这里设置正方形
		intent.putExtra("aspectX", 5);
		intent.putExtra("aspectY", 5);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		// Same uri as the input, so the cropped result replaces the source file.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		// Asks for the result in the file rather than as a bitmap in the reply, which is why the
		// 1001 branch reads photoUri instead of the returned intent.
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, requestCode);
	}
	
}
