/*
 * Adapts a list of ImageFolder entries to rows that each show a folder's name, coloured by its
 * selected state.
 */
package com.valvolor.ms.photo;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvolor.ms.R;

import java.util.List;

public class FolderAdapter extends BaseAdapter {

	private Context context;
	private List<ImageFolder> folders;

	public FolderAdapter(Context context, List<ImageFolder> folders) {
		this.context = context;
		this.folders = folders;
	}

    public ImageFolder getFolder(int position){
        return folders.get(position);
    }
	/**
	 * Replaces the list reference and redraws; getFolder and getCount then read the new list.
	 */
	public void setFolders(List<ImageFolder> folders) {
		this.folders = folders;
		notifyDataSetChanged();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FolderViewHolder holder;
		// The name view is looked up once per inflated row and kept in the row's tag for reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_image_floder, null);
			holder = new FolderViewHolder();
			holder.nameView = (TextView) convertView
					.findViewById(R.id.id_dir_item_name);
			convertView.setTag(holder);
		} else {
			holder = (FolderViewHolder) convertView.getTag();
		}
		// Every slash is stripped, so a stored name like "/Camera" shows as "Camera".
		holder.nameView.setText(folders.get(position).getFolderName().replace("/", ""));
        // Both colours are set in each branch because a recycled row keeps the styling of the
        // folder it showed before.
        if (folders.get(position).isSelected()) {
            holder.nameView.setTextColor(Color.WHITE);
            holder.nameView.setBackgroundColor(context.getResources().getColor(R.color.theme1));
        }else{
            holder.nameView.setTextColor(context.getResources().getColor(R.color.theme1));
            holder.nameView.setBackgroundColor(Color.TRANSPARENT);
        }
		return convertView;
	}

	@Override
	public int getCount() {
		return folders.size();
	}

	@Override
	public Object getItem(int position) {
		return getFolder(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class FolderViewHolder {
		TextView nameView;
	}

}
