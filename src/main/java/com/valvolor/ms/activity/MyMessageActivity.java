/*
 * Shows the user's messages from a server in an expandable list, tracks which ones get read, and
 * lets the user select and delete them in an edit mode. loadMessages fills the shared messages
 * list that the adapter displays. Tapping an unread group marks it read locally and queues its
 * gpmid in readIds. Leaving through the back key or the left action-bar button goes through
 * finishWithAnimation, which reports queued ids with operateMessages type 1 and closes the page
 * only when that request finishes. Deletion builds an id map from the chosen messages, asks for
 * confirmation, leaves edit mode, then calls operateMessages type 2, which reloads the list on
 * success.
 */
package com.valvolor.ms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.valvolor.ms.R;
import com.valvolor.ms.adapter.MessageListAdapter;
import com.valvolor.ms.base.BaseActivity;
import com.valvolor.ms.config.ApiUrls;
import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.dialog.MsgDialog;
import com.valvolor.ms.http.HttpHelper;
import com.valvolor.ms.http.Result;
import com.valvolor.ms.http.ResponseCallback;
import com.valvolor.ms.util.ILog;
import com.valvolor.ms.util.InternetTool;
import com.valvolor.ms.util.MyTransition;
import com.valvolor.ms.util.Tool;
import com.valvolor.ms.value.MessageObject;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_message)
public class MyMessageActivity extends BaseActivity {

    @ViewInject(R.id.message_layout_zaodao_list)
    private ExpandableListView expandableList;
    @ViewInject(R.id.message_layout_none)
    private LinearLayout      noneLayout;
    @ViewInject(R.id.remind_tv)
    private TextView          remindText;
    @ViewInject(R.id.remind_iv)
    private ImageView         remindImage;
    @ViewInject(R.id.actionbar_second_title)
    private TextView          titleText;
    @ViewInject(R.id.actionbar_second_right)
    private TextView          rightText;
    @ViewInject(R.id.activity_my_message_choose_layout)
    private View              chooseLayout;
    @ViewInject(R.id.activity_my_message_choose_all_iv)
    private ImageView         chooseAllImage;
    @ViewInject(R.id.activity_my_message_choose_del_btn)
    private Button            delButton;

    /**
     * Built once in initViews around messages; messages is afterwards refilled in place with clear
     * and addAll rather than reassigned, followed by notifyDataSetChanged.
     */
    private MessageListAdapter    adapter;
    private ArrayList<MessageObject> messages = new ArrayList<MessageObject>();
    /**
     * Gpmids of messages tapped while their status was "0"; because the tap also sets status to
     * "1", tapping the same loaded message again adds nothing.
     */
    private ArrayList<String>        readIds  = new ArrayList<String>();
    /**
     * State of the select-all toggle, flipped by the choose-all icon and reset to false whenever
     * edit mode is left.
     */
    private boolean allChosen;

    // type 1 reports the read messages and closes the page, type 2 deletes the given messages
    private void operateMessages(final int type, final String gpmids) {
        // Blocks further delete taps while the request runs; onFinished turns the button back on.
        delButton.setEnabled(false);
        RequestParams params = new RequestParams(ApiUrls.dealMessageUrl);
        // The uid field is only sent when a usable user id is stored.
        if (Tool.isStringEnable(MyDB.userId)) {
            params.addBodyParameter("uid", MyDB.userId);
        }
        params.addBodyParameter("type", "" + type);
        params.addBodyParameter("gpmids", gpmids);

        // Both request methods store their handle in the same pendingRequest field, so the most
        // recent request replaces the earlier one there.
        pendingRequest = HttpHelper.postForString(this, params, true, new ResponseCallback.StringCallback() {
            @Override
            public void onFinished() {
                delButton.setEnabled(true);
                // Closing in onFinished instead of onSuccess means the page closes once the report
                // request ends, not only when it succeeds.
                if (type == 1) {
                    finish();
                    MyTransition.ComeOut(MyMessageActivity.this);
                }
            }

            @Override
            public void onError(Result<String> result) {
                ILog.e(getPageName(), result.getMessage());
                // A failed Result means the request itself failed, so a network hint is shown;
                // otherwise the server's own message is shown.
                if (!result.isSuccess()) {
                    ILog.makeTextShort("网络请求失败，请检查网络是否开启");
                } else {
                    ILog.makeTextShort("数据获取失败:" + result.getMessage());
                }
            }

            @Override
            public void onSuccess(String data) {
                ILog.print("URL_DEAL_MESSAGE:::" + data);
                // Type 1 needs nothing on success; the page closes in onFinished. A successful
                // delete reloads the whole list from the server.
                if (type == 2) {
                    if (InternetTool.getInstance().isSuccess(data)) {
                        loadMessages();
                    } else {
                        ILog.makeTextShort("消息删除失败");
                    }
                }
            }
        });
    }

    private void loadMessages() {
        // Fetches the whole message list; onSuccess replaces the current contents rather than
        // appending.
        RequestParams params = new RequestParams(ApiUrls.messageCenterUrl);
        if (Tool.isStringEnable(MyDB.userId)) {
            params.addBodyParameter("uid", MyDB.userId);
        }

        // The anonymous TypeReference subclass keeps the generic element type, so fastjson builds
        // MessageObject elements instead of plain maps.
        Type type = new TypeReference<ArrayList<MessageObject>>() {
        }.getType();

        pendingRequest = HttpHelper.postForObject(this, params, type, true, new ResponseCallback.ObjectCallback<Object>() {
            @Override
            public void onFinished() {
            }

            @Override
            public void onError(Result<String> result) {
                // On a network failure the placeholder layout is shown with the no-network text
                // and image; messages already in the list are left in place.
                if (!result.isSuccess()) {
                    ILog.makeTextShort("网络请求失败，请检查网络是否开启");
                    noneLayout.setVisibility(View.VISIBLE);
                    remindText.setText("网络请求失败，请检查网络是否开启");
                    remindImage.setImageResource(R.drawable.home_no_net);
                } else {
                    ILog.makeTextShort("数据获取失败:" + result.getMessage());
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object obj) {
                ArrayList<MessageObject> messageList = (ArrayList<MessageObject>) obj;
                messages.clear();
                messages.addAll(messageList);
                adapter.notifyDataSetChanged();
                // The edit button only appears when there is something to edit; an empty result
                // shows the empty placeholder and hides it.
                if (messages.size() > 0) {
                    rightText.setVisibility(View.VISIBLE);
                } else {
                    noneLayout.setVisibility(View.VISIBLE);
                    remindText.setText("暂时没有消息哦~");
                    remindImage.setImageResource(R.drawable.empty_img);
                    rightText.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @SuppressWarnings("unused")
    @Event(R.id.actionbar_second_left)
    private void onActionbarSecondLeftClick(View view) {
        // Routed through the overridden finishWithAnimation so that read ids are reported before
        // the page closes.
        finishWithAnimation();
    }

    @Event(R.id.actionbar_second_right)
    private void onActionbarSecondRightClick(View view) {
        // Every group is collapsed before choose mode flips, so no expanded child rows remain
        // while switching modes.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            expandableList.collapseGroup(i);
        }
        adapter.setChooseMode(!adapter.isChooseMode());
        // Whether chooseLayout is visible serves as the current edit state here; leaving edit mode
        // also clears every selection and resets the select-all icon and flag.
        if (chooseLayout.getVisibility() == View.VISIBLE) {
            chooseLayout.setVisibility(View.GONE);
            rightText.setText("编辑");
            for (int i = 0; i < messages.size(); i++) {
                messages.get(i).setBeChoosed(false);
            }
            chooseAllImage.setImageResource(R.drawable.img_message_choose_not);
            allChosen = false;
        } else {
            chooseLayout.setVisibility(View.VISIBLE);
            rightText.setText("完成");
        }
    }

    @Event(R.id.activity_my_message_choose_all_iv)
    private void onActivityMyMessageChooseAllIvClick(View view) {
        // Each message takes !allChosen; for example, with allChosen false every message becomes
        // chosen, the all-chosen icon is set, and the flag then flips to true.
        for (int i = 0; i < messages.size(); i++) {
            messages.get(i).setBeChoosed(!allChosen);
        }
        adapter.notifyDataSetChanged();
        if (allChosen) {
            chooseAllImage.setImageResource(R.drawable.img_message_choose_not);
        } else {
            chooseAllImage.setImageResource(R.drawable.img_message_choose_all);
        }
        allChosen = !allChosen;
    }

    @Event(R.id.activity_my_message_choose_del_btn)
    private void onActivityMyMessageChooseDelBtnClick(View view) {
        // The ids are captured before the dialog opens; the delete listener sends this captured
        // string.
        final String selectedIds = getSelectedIds();
        MsgDialog msgDialog = new MsgDialog(MyMessageActivity.this);
        msgDialog.setMessage("是否删除消息?");
        msgDialog.setRightButton("删除", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Tool.isStringEnable(selectedIds)) {
                    ILog.makeTextShort("请选择要删除的消息");
                    return;
                }
                // Passing null reuses the edit toggle to leave edit mode and clear choices; the
                // ids were already captured, so clearing them does not affect the request.
                onActionbarSecondRightClick(null);
                operateMessages(2, selectedIds);
            }
        });
        msgDialog.setLeftButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel clears all selections but stays in edit mode.
                for (int i = 0; i < messages.size(); i++) {
                    messages.get(i).setBeChoosed(false);
                }
                adapter.notifyDataSetChanged();
            }
        });
        // getSelectedIds returns null when nothing is chosen, so the dialog only opens when at
        // least one message is selected.
        if (Tool.isStringEnable(selectedIds)) {
            msgDialog.show();
        } else {
            ILog.makeTextShort("请选择要删除的消息");
        }
    }

    public void initViews() {
        expandableList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        titleText.setText("消息中心");
        rightText.setText("编辑");
        adapter = new MessageListAdapter(messages, MyMessageActivity.this);
        expandableList.setAdapter(adapter);
        expandableList.setGroupIndicator(null);
        // only one group stays expanded at a time
        expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    if (groupPosition != i) {
                        expandableList.collapseGroup(i);
                    }
                }
            }
        });
        expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Returning true consumes child clicks, so tapping a child row does nothing.
                return true;
            }
        });
        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // In choose mode a tap toggles that message's selection, and returning true keeps
                // the group from expanding.
                if (adapter.isChooseMode()) {
                    messages.get(groupPosition).setBeChoosed(!messages.get(groupPosition).isBeChoosed());
                    adapter.notifyDataSetChanged();
                    return true;
                } else {
                    String status = messages.get(groupPosition).getStatus();
                    // Only status "0" counts as unread; the change to "1" is local until
                    // finishWithAnimation reports readIds.
                    if (Tool.isStringEnable(status) && status.equals("0")) {
                        readIds.add(messages.get(groupPosition).getGpmid());
                        messages.get(groupPosition).setStatus("1");
                        adapter.notifyDataSetChanged();
                    }
                    // Messages with jump 1 whose type contains "ask" or "fMes" open
                    // ShoppingActivity with their title and view URL, and returning true keeps the
                    // group from expanding; any other message returns false and expands normally.
                    if (messages.get(groupPosition).getJump() == 1 && Tool.isStringEnable(messages.get(groupPosition).getType()) && (messages.get(groupPosition).getType().contains("ask") || messages.get(groupPosition).getType().contains("fMes"))) {
                        Intent intent = new Intent(MyMessageActivity.this, ShoppingActivity.class);
                        intent.putExtra("title", messages.get(groupPosition).getTitle());
                        intent.putExtra("url", messages.get(groupPosition).getViewurl());
                        startActivity(intent);
                        return true;
                    }
                    return false;
                }
            }
        });
        // The first load starts only after the adapter and listeners are in place.
        loadMessages();
    }

    @Override
    public void finishWithAnimation() {
        // With nothing read there is nothing to report, so the page closes at once.
        if (readIds == null || readIds.size() <= 0) {
            super.finishWithAnimation();
            return;
        }
        // Builds an index-keyed object from readIds; for example, ids "17" and "42" become
        // {"0":17,"1":42}. Values are appended unquoted, exactly as stored.
        String json = "{";
        for (int i = 0; i < readIds.size(); i++) {
            json += "\"";
            json += i;
            json += "\"";
            json += ":";
            json += readIds.get(i);
            json += ",";
        }
        if (json.length() > 1) {
            // Drops the trailing comma before closing the brace.
            json = json.substring(0, json.length() - 1) + "}";
            ILog.print("json::" + json);
            // Closing is deferred to this request's onFinished.
            operateMessages(1, json);
        } else {
            super.finishWithAnimation();
        }
    }

    /**
     * Keys are positions in messages, not a running count; for example, chosen messages at
     * positions 1 and 3 with gpmids 8 and 9 give {"1":8,"3":9}. If nothing is chosen, json stays
     * "{" with length 1, and null is returned.
     */
    public String getSelectedIds() {
        String json = "{";
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).isBeChoosed()) {
                json += "\"";
                json += i;
                json += "\"";
                json += ":";
                json += messages.get(i).getGpmid();
                json += ",";
            }
        }
        if (json.length() > 1) {
            json = json.substring(0, json.length() - 1) + "}";
            ILog.print("json::" + json);
        } else {
            json = null;
        }
        return json;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets up the list and starts the first load once the base activity is created.
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through finishWithAnimation, and returning true stops the default finish
        // so read ids can be reported first.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finishWithAnimation();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
