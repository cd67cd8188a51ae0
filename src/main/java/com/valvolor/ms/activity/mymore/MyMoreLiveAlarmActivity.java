/*
 * Lets the user pick the live-class reminder lead time from five fixed rows and saves it to user
 * preferences. initAlarmItems builds the rows in the order off, 5 min, 15 min, 30 min, 1 hour,
 * then marks the stored choice. indexForMinutes and applyAlarmIndex translate between stored
 * values and those positions. A tap moves the mark, saves the value and closes the screen at once.
 */
package com.valvolor.ms.activity.mymore;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvolor.ms.R;
import com.valvolor.ms.adapter.AlarmChooseAdapter;
import com.valvolor.ms.base.BaseActivity;
import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.value.AlarmChooseObject;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_mymore_livealarm)
public class MyMoreLiveAlarmActivity extends BaseActivity {

    /**
     * Row order is fixed: position 0 is off, 1 is five minutes, 2 fifteen, 3 thirty, 4 one hour.
     * Both translation methods depend on this order.
     */
    private ArrayList<AlarmChooseObject> alarmItems = new ArrayList<>();
    /**
     * Position of the currently marked row. onItemClick uses it to clear the old mark, so it must
     * always match the marked row.
     */
    private int selectedIndex = 0;

    @ViewInject(R.id.listView)
    private ListView listView;
    private AlarmChooseAdapter adapter;

    @ViewInject(R.id.actionbar_thrid_title)
    private TextView titleText;

    @Event(R.id.actionbar_thrid_left)
    private void onActionbarThridLeftClick(View v) {
        finishWithAnimation();
    }

    @Event(value = R.id.listView, type = AdapterView.OnItemClickListener.class)
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The previous row is unmarked before the tapped one is marked, so only one row is ever
        // marked; tapping the marked row leaves it marked.
        alarmItems.get(selectedIndex).setSelected(false);
        alarmItems.get(position).setSelected(true);
        selectedIndex = position;
        adapter.notifyDataSetChanged();
        // applyAlarmIndex saves and then finishes the activity, so every tap ends this screen.
        this.applyAlarmIndex(position);
    }

    /**
     * Inverse of applyAlarmIndex: 1 (one hour) gives 4, 5 gives 1, 15 gives 2, 30 gives 3, and any
     * other value, such as 0 or 2, gives row 0. It also writes the result to selectedIndex,
     * keeping the tap handler in step with the initial mark.
     */
    public int indexForMinutes(int timeAlarm) {
        int index = 0;
        switch (timeAlarm) {
            case 1:
                index = 4;
                break;
            case 5:
                index = 1;
                break;
            case 15:
                index = 2;
                break;
            case 30:
                index = 3;
                break;
        }
        selectedIndex = index;
        return index;
    }

    private void initAlarmItems() {
        AlarmChooseObject offItem = new AlarmChooseObject();
        offItem.setSelected(false);
        offItem.setName("不提醒");
        alarmItems.add(offItem);

        AlarmChooseObject fiveMinutesItem = new AlarmChooseObject();
        fiveMinutesItem.setSelected(false);
        fiveMinutesItem.setName("5分钟");
        alarmItems.add(fiveMinutesItem);

        AlarmChooseObject fifteenMinutesItem = new AlarmChooseObject();
        fifteenMinutesItem.setSelected(false);
        fifteenMinutesItem.setName("15分钟");
        alarmItems.add(fifteenMinutesItem);

        AlarmChooseObject thirtyMinutesItem = new AlarmChooseObject();
        thirtyMinutesItem.setSelected(false);
        thirtyMinutesItem.setName("30分钟");
        alarmItems.add(thirtyMinutesItem);

        AlarmChooseObject oneHourItem = new AlarmChooseObject();
        oneHourItem.setSelected(false);
        oneHourItem.setName("1小时");
        alarmItems.add(oneHourItem);

        // Same keys and defaults as the settings screen: with nothing stored, the reminder counts
        // as on with 15, which marks row 2.
        SharedPreferences prefs = MyDB.getUserPrefs(this);
        boolean alarmOn = prefs.getBoolean("alarmOpenClose", true);
        if (alarmOn) {
            int timeAlarm = prefs.getInt("alarmWathTime", 15);
            int indexAlarm = indexForMinutes(timeAlarm);
            alarmItems.get(indexAlarm).setSelected(true);
        } else {
            // selectedIndex is still at its initial 0 here, which matches this mark.
            alarmItems.get(0).setSelected(true);
        }
    }

    public void initViews() {
        titleText.setText("直播课提醒");
        initAlarmItems();
        adapter = new AlarmChooseAdapter(this, alarmItems);
        listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        listView.setAdapter(adapter);
    }

    /**
     * Turns a row position into the stored value. Row 4 gives 1, which the settings label reads as
     * one hour. Row 0, or any unknown position, gives 0, meaning off.
     */
    public void applyAlarmIndex(int index) {
        int timeAlarm = 0;
        switch (index) {
            case 1:
                timeAlarm = 5;
                break;
            case 2:
                timeAlarm = 15;
                break;
            case 3:
                timeAlarm = 30;
                break;
            case 4:
                timeAlarm = 1;
                break;
        }
        this.saveAlarmMinutes(timeAlarm);
    }

    public void saveAlarmMinutes(int timeAlarm) {
        SharedPreferences.Editor editor = MyDB.getUserPrefs(this).edit();
        // 0 turns the reminder off and resets the time to 0; any other value turns it on. Both
        // branches apply their edits, and the screen closes afterwards either way.
        if (timeAlarm == 0) {
            editor.putInt("alarmWathTime", 0);
            editor.putBoolean("alarmOpenClose", false);
            editor.apply();
        } else {
            editor.putInt("alarmWathTime", timeAlarm);
            editor.putBoolean("alarmOpenClose", true);
            editor.apply();
        }
        this.finishWithAnimation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initViews();
    }
}
