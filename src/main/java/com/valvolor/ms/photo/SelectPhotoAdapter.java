/*
 * Grid of photo paths behind a camera tile that lets the user pick up to maxCount paths. The
 * picked paths live in the static selectedPhotos list, so all instances share one selection.
 * Tapping a photo toggles it in that list and reports the whole list to the PhotoSelectListener.
 * Tapping the camera tile calls onCameraClick.
 */
package com.valvolor.ms.photo;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.valvolor.ms.R;

import java.util.LinkedList;
import java.util.List;

public class SelectPhotoAdapter extends GridItemAdapter<String>{
	// 默认情况下最多可以选择5张图片 需要在构造函数中传入最大图片张数
	private int maxCount = 5;
    public static List<String> selectedPhotos = new LinkedList<String>();
	public SelectPhotoAdapter(Context context, List<String> objects,int count) {
		super(context, objects);
		this.maxCount = count;

	}
	
	/**
	 * Must be set before any tap, since both the photo and camera clicks call it directly.
	 */
	public PhotoSelectListener listener;
	public void setPhotoSelectListener(PhotoSelectListener listener){
		this.listener = listener;
	}
	
	public interface PhotoSelectListener{
		void photoClick(List<String> selects);
		void onCameraClick();
	}

	@Override
	public void bindView(ItemHolder holder, String t, int type) {
		switch (type) {
		case TYPE_ITEM:
            ImageView image = holder.getView(R.id.id_item_image);
            ImageButton checkBtn=holder.getView(R.id.id_item_select);

            // 置空背景
            image.setBackgroundResource(R.drawable.pictures_no);
            // 取出对应位置图片
            holder.loadImage(image, t);

            // The filter is cleared because the ImageView may be recycled from another cell.
            image.setColorFilter(null);//清理滤镜

            // 设置图片的点击事件
            PhotoClickListener clickListener = new PhotoClickListener(holder,t);
            image.setOnClickListener(clickListener);
            if (selectedPhotos.contains(t)) {
            }
			break;
		case TYPE_CAMERA:
			holder.getView(R.id.id_item_image2).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					listener.onCameraClick();
				}
			});
			break;
		default:
			break;
		}
	}
	
	/**
	 * Replaces the item list reference. The selection in selectedPhotos is left as it is.
	 */
	public void setData(List<String> data){
		this.items = data;
		notifyDataSetChanged();
	}

	  class PhotoClickListener implements View.OnClickListener {
	        String path;
	        ItemHolder holder;
	         PhotoClickListener(ItemHolder holder, String imagePath) {
	            this.path = imagePath;
	            this.holder = holder;
	        }

	        @Override
	        public void onClick(View v) {    // 如果某个已经被选择则取消，反之则选中
	            if (selectedPhotos.contains(path)) {
	                selectedPhotos.remove(path);
	            }else{
	                // The cap applies only to adding. With maxCount 3 and 3 picked, tapping a new
	                // photo shows the toast and returns without calling the listener. Tapping a
	                // picked photo still removes it.
	                if (selectedPhotos.size() >= maxCount) {
	                    Toast.makeText(context, "最多上传"+maxCount+"张", Toast.LENGTH_SHORT).show();
	                    return;
	                }
	                selectedPhotos.add(path);
	            }
	            listener.photoClick(selectedPhotos);

	        }
	    }
}
