/*
 * Draws each AlarmChooseObject as a row from adapter_mymore_livealarm showing its name, plus a
 * check icon and the theme color when the object reports itself selected. The adapter keeps the
 * caller's list itself rather than a copy, so selection changes are made by updating those objects
 * and asking the list to redraw.
 */
package com.valvolor.ms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvolor.ms.R;
import com.valvolor.ms.util.Tool;
import com.valvolor.ms.value.AlarmChooseObject;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AlarmChooseAdapter extends BaseAdapter {

	public String tag = AlarmChooseAdapter.class.getSimpleName();
	public ArrayList<AlarmChooseObject> items;
	public LayoutInflater inflater;

	private int selectedColor;
	private int normalColor;

	public AlarmChooseAdapter(Context context,
			ArrayList<AlarmChooseObject> items) {
		this.items = items;
		this.inflater = LayoutInflater.from(context);
		// Both colors are resolved once here so getView only applies stored ints.
		selectedColor = Tool.getColor(context, R.color.theme1);
		normalColor = Tool.getColor(context,
				R.color.personer_fragment_text);
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Rows are inflated once and then reused; the injected holder rides on the view's tag so a
		// recycled view skips the xUtils lookup.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater
					.inflate(R.layout.adapter_mymore_livealarm, null);
			x.view().inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches set color and visibility, because a recycled view still carries whatever
		// the previous row left on it.
		if (!items.get(position).isSelected()) {
			holder.alarmNameText.setTextColor(normalColor);
			holder.checkedIcon.setVisibility(View.GONE);
		} else {
			holder.checkedIcon.setVisibility(View.VISIBLE);
			holder.alarmNameText.setTextColor(selectedColor);
		}
		holder.alarmNameText.setText(items.get(position).getName());
		return convertView;
	}

	static class ViewHolder {
		@ViewInject(R.id.tvAlarmName)
		TextView alarmNameText;
		@ViewInject(R.id.ivAlarmBeCheck)
		ImageView checkedIcon;
	}

}
