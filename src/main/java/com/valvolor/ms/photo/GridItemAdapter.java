/*
 * Base grid adapter whose first cell is a camera tile, with the items filling the cells after it,
 * shifted by one. getView picks the view type from the position and gets a recycled or new
 * ItemHolder with the matching layout. It then hands that holder to the subclass's bindView.
 */
package com.valvolor.ms.photo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valvolor.ms.R;

import java.util.List;

public abstract class GridItemAdapter<T> extends BaseAdapter {

	protected List<T> items;
	protected Context context;
	protected LayoutInflater inflater;
	public final int VIEW_TYPE_COUNT=2;
	public final int TYPE_CAMERA = 0;
	public final int TYPE_ITEM = 1;
	public GridItemAdapter(Context context,List<T> objects){
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.items = objects;
	}
	
	@Override
	public int getCount() {
		// A null or empty list gives no cells at all, not even the camera tile; otherwise n items
		// give n + 1 cells.
		if(items == null || items.size() ==0 )
			return 0;
		return items.size()+1;
	}

	@Override
	public T getItem(int position) {
		if(position<items.size())
			return items.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Only position 0 is the camera cell.
		return position==0?TYPE_CAMERA:TYPE_ITEM;
	}
	
    public abstract void bindView(ItemHolder holder, T t,int type);
    
    @Override
    public View getView(int position, View view, ViewGroup parent) {
    	int type=getItemViewType(position);
    	ItemHolder holder = createViewHolder(position, view, parent,type); 
    	
    	switch (type) {
		case TYPE_CAMERA:
			bindView(holder,getItem(0),type);
			break;
		case TYPE_ITEM:
	    	// Cell positions are one ahead of item indexes: with 3 items, cell 2 shows items[1].
	    	bindView(holder,getItem(position-1),type);
			break;
		default:
			break;
		}
    	
        return holder.getConvertView();
    }
    
	private ItemHolder createViewHolder(int position, View convertView, ViewGroup parent,int type){
    	int layoutId = R.layout.adapter_select_photo_grid_item;
    	switch (type) {
		case TYPE_CAMERA:
			layoutId = R.layout.adapter_select_photo_grid_item_camera;
			break;
		default:
			break;
		}
    	// Because two view types are declared, the grid only offers a convertView of the same
    	// type, so the holder in its tag matches this layout.
    	return ItemHolder.obtain(context, convertView, parent, layoutId, position);
    }

}
