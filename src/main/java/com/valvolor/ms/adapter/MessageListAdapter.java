/*
 * Lists messages in an ExpandableListView, with one group per message and exactly one child that
 * shows the message body. getGroupView draws the title, date, read color, type label and expand
 * arrow, reusing rows through a MessageGroupHolder stored in the view tag. getChildView inflates a
 * fresh view on every call. A choose mode, switched by setChooseMode, replaces the arrow with a
 * per-message check icon read from isBeChoosed.
 */
package com.valvolor.ms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvolor.ms.R;
import com.valvolor.ms.util.Tool;
import com.valvolor.ms.value.MessageObject;

import java.util.ArrayList;
import java.util.Date;

public class MessageListAdapter extends BaseExpandableListAdapter {

	public ArrayList<MessageObject> messages;

	public Context context;

	public String tag = MessageListAdapter.class.getSimpleName();

	public LayoutInflater inflater;

	private int unreadColor, readColor;

	private boolean chooseMode = false;

	public MessageListAdapter(ArrayList<MessageObject> messages, Context context) {
		this.messages = messages;
		this.context = context;
		inflater = LayoutInflater.from(context);
		unreadColor = Tool.getColor(context, R.color.personer_fragment_text);
		readColor = Tool.getColor(context, R.color.main_activity_bottom_text);
	}

	/**
	 * Triggers a redraw so that every group view picks up the new mode.
	 */
	public void setChooseMode(boolean mode) {
		chooseMode = mode;
		notifyDataSetChanged();
	}

	public boolean isChooseMode() {
		return chooseMode;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Child and group resolve to the same message, since each group has a single child.
		return messages.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// With one child per group this is always 0.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// convertView is ignored, so a new child view is inflated on every call.
		View contentView = inflater.inflate(R.layout.adapter_message_child, null);
		TextView abstractTextView = (TextView) contentView.findViewById(R.id.adapter_message_child_abstract_tv);
		String messageContent = messages.get(groupPosition).getContent();
		// Types containing "ask" or "fMes" never show their content. These messages, and any with
		// empty content, get the fixed notice text instead.
		if (Tool.isStringEnable(messages.get(groupPosition).getType()) && (messages.get(groupPosition).getType().contains("ask") || messages.get(groupPosition).getType().contains("fMes"))) {
			messageContent = "请到PC端网站查看";
		}
		abstractTextView.setText(Tool.isStringEnable(messageContent) ? messageContent : "请到PC端网站查看");
		return contentView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return messages.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return messages.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		MessageObject message = messages.get(groupPosition);
		MessageGroupHolder holder;
		if (convertView == null) {
			holder = new MessageGroupHolder();
			convertView = inflater.inflate(R.layout.adapter_message_parent, null);
			holder.titleText = (TextView) convertView.findViewById(R.id.adaper_message_parent_title);
			holder.timeText = (TextView) convertView.findViewById(R.id.adaper_message_parent_time);
			holder.arrowImage = (ImageView) convertView.findViewById(R.id.adaper_message_parent_image_up);
			holder.labelImage = (ImageView) convertView.findViewById(R.id.adaper_message_parent_label_iv);
			holder.remindText = (TextView) convertView.findViewById(R.id.adaper_message_parent_remind_tv);
			holder.chooseImage = (ImageView) convertView.findViewById(R.id.adaper_message_parent_choose_iv);
			holder.chooseView = convertView.findViewById(R.id.adaper_message_parent_choose);
			convertView.setTag(holder);
		} else {
			holder = (MessageGroupHolder) convertView.getTag();
		}
		String title = message.getTitle();
		String dateString = message.getDateline();
		
		// dateline holds epoch seconds. A non-numeric value shows an empty date; a numeric one is
		// formatted by day, with its dashes turned into dots.
		if (!Tool.isLong(dateString)) {
			dateString = "";
		} else {
			dateString = Tool.dateFormatDay.format(new Date(Integer.parseInt(dateString.trim()) * 1000l)).replace("-", ".");
		}
		
		holder.titleText.setText(title);
		holder.timeText.setText(dateString);
		// Only status "0" counts as unread; null, empty or any other status uses the read color.
		if (Tool.isStringEnable(message.getStatus()) && message.getStatus().equals("0")) {
			holder.titleText.setTextColor(unreadColor);
		} else {
			holder.titleText.setTextColor(readColor);
		}
		// When the type contains both markers, the study icon wins because it is set last. Types
		// containing neither marker also get the study icon.
		if (Tool.isStringEnable(message.getType()) && (message.getType().contains("ask") || message.getType().contains("fMes"))) {
			if (message.getType().contains("ask")) {
				holder.labelImage.setImageResource(R.drawable.img_message_type_news);
			}
			if (message.getType().contains("fMes")) {
				holder.labelImage.setImageResource(R.drawable.img_message_type_study);
			}
		} else {
			holder.labelImage.setImageResource(R.drawable.img_message_type_study);
		}
		// Every toggled view is reset before the mode branches, because convertView may come from
		// a row drawn under another state; remindText is always hidden here.
		holder.arrowImage.setVisibility(View.VISIBLE);
		holder.remindText.setVisibility(View.INVISIBLE);
		if (isExpanded) {
			holder.arrowImage.setBackgroundResource(R.drawable.img_message_statue_up);
		} else {
			holder.arrowImage.setBackgroundResource(R.drawable.img_message_statue_down);
		}
		if (chooseMode) {
			holder.chooseView.setVisibility(View.VISIBLE);
			// In choose mode the arrow is hidden and the check icon shows the message's selection.
			holder.arrowImage.setVisibility(View.INVISIBLE);
			if (message.isBeChoosed()) {
				holder.chooseImage.setImageResource(R.drawable.img_message_choose_yes);
			} else {
				holder.chooseImage.setImageResource(R.drawable.img_message_choose_not);
			}
		} else {
			holder.chooseView.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches the group row's views in the row's tag so that reused rows skip findViewById.
	 */
	private class MessageGroupHolder {
		private TextView titleText;
		private TextView timeText;
		private TextView remindText;
		private ImageView arrowImage;
		private ImageView labelImage;
		private ImageView chooseImage;
		private View chooseView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they do not stay stable across list changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
