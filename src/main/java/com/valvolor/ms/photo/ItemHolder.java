/*
 * Caches the inflated view of one grid or list cell and the child views found in it, so adapters
 * can reuse both. obtain either builds a holder or recovers one from a recycled view. A new holder
 * inflates the layout and stores itself as the view's tag. A recovered holder comes from that tag
 * and gets its position updated.
 */
package com.valvolor.ms.photo;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valvolor.ms.util.ImageLoader;
import com.valvolor.ms.util.Tool;

/**
 * 实现ListView以及GridView中的ViewHolder模式
 *
 */
public class ItemHolder {
	private final SparseArray<View> views;// 这里存储所有已经find过的view
	private View convertView;
    private int position;

    private ItemHolder(Context context, ViewGroup parent, int layoutId,
            int position) {
        this.position = position;
        this.views = new SparseArray<View>();
        // Inflated against parent for layout params but not attached, since the adapter view adds
        // the cell itself.
        convertView = LayoutInflater.from(context).inflate(layoutId, parent,
                false);
        convertView.setTag(this);
    }

    /**
     * 拿到一个ItemHolder对象，如果我们传进来的 convertView为null，我们就创建一个新的 ItemHolder
     */
    public static ItemHolder obtain(Context context, View convertView,
            ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new ItemHolder(context, parent, layoutId, position);
        } else {
            ItemHolder existingHelper = (ItemHolder) convertView.getTag();
            existingHelper.position = position;
            return existingHelper;
        }
    }

	public View getConvertView() {
		return convertView;
	}

	/**
	 * Looks each id up once per cell and serves later calls from views. The cast follows the
	 * caller's declared type, so a wrong type fails at the call site.
	 */
	public <T extends View> T getView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		return (T) view;
	}

    public ItemHolder loadImage(ImageView view, String url) {
        // Skips loading for a null view or a URL that Tool.isStringEnable rejects. Returns this so
        // calls can be chained.
        if (null != view && Tool.isStringEnable(url)) {
            ImageLoader.getInstance().disPlayImageL(url, view);
        }
        return this;
    }

}
