/*
 * Lists a user's credit records ten per page in a pull-to-refresh list. pageIndex, hasMore and
 * endReached hold the paging state: pulling down resets to page 1, and reaching the last row asks
 * for the next page only while the server says more exist. loadScores posts class id, uid, page
 * and page size; its reply replaces the list on page 1 and is appended on later pages. onFinished
 * always dismisses both the loading indicator and the refresh header.
 */
package com.valvolor.ms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvolor.ms.R;
import com.valvolor.ms.adapter.StudyScoreAdapter;
import com.valvolor.ms.config.ApiUrls;
import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.base.BaseActivity;
import com.valvolor.ms.http.HttpHelper;
import com.valvolor.ms.http.Result;
import com.valvolor.ms.http.ResponseCallback;
import com.valvolor.ms.util.ILog;
import com.valvolor.ms.util.Tool;
import com.valvolor.ms.value.StudyScoreObject;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_user_scroe)
public class StudyScoreActivity extends BaseActivity {

	@ViewInject(R.id.actionbar_second_title)
	private TextView titleText;
	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView listView;

	@ViewInject(R.id.empty_view)
	private View emptyView;
	@ViewInject(R.id.remind_iv)
	private ImageView remindImage;
	@ViewInject(R.id.remind_tv)
	private TextView remindText;

	private String classId;
	/**
	 * Shared with the adapter, which shows changes only after notifyDataSetChanged.
	 */
	ArrayList<StudyScoreObject> scores = new ArrayList<StudyScoreObject>();
	private StudyScoreAdapter adapter;

	/**
	 * Pages are numbered from 1; page 1 replaces the list, and any higher page is appended to it.
	 */
	private int pageIndex = 1;
	/**
	 * Set to 1 once the end is known, so the "no more data" toast shows only once; a refresh sets
	 * it back to 0.
	 */
	private int endReached = 0;
	/**
	 * Holds the hasMore flag from the last successful reply and is never changed by a failure.
	 */
	private boolean hasMore = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		titleText.setText(getString(R.string.title_activity_user_scroe));

		Intent intent = getIntent();
		if (intent.hasExtra("classId"))
			classId = intent.getStringExtra("classId");

		adapter = new StudyScoreAdapter(this, scores);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down reloads from the first page and allows the end-of-list toast to show
				// again.
				pageIndex = 1;
				endReached = 0;
				loadScores();
			}
		});
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (hasMore) {
					sendShowLoading();
					// The page number is raised before the request, and onError lowers it again if
					// the request fails.
					pageIndex++;
					loadScores();
				} else if (endReached != 1) {
					ILog.makeTextShort("没有更多数据了~.~");
					endReached = 1;
				}
			}
		});

		listView.getRefreshableView().setAdapter(adapter);

		sendShowLoading();
		loadScores();
	}

	public void loadScores() {
		RequestParams params = new RequestParams(ApiUrls.recordListUrl);
		if (Tool.isStringEnable(classId))
			params.addBodyParameter("class_id", classId);
		params.addBodyParameter("uid", MyDB.userId);
		params.addBodyParameter("page", "" + pageIndex);
		// The page size of 10 matches the fewer-than-10 check on the first page in onSuccess.
		params.addBodyParameter("limit_count", "" + 10);

		Type type = new TypeReference<ArrayList<StudyScoreObject>>() {
		}.getType();

		pendingRequest = HttpHelper.postForList(this, params, type,
				false, new ResponseCallback.ListCallback() {
					@Override
					public void onSuccess(Object obj, boolean hasMore, String softEnd, String body) {
						emptyView.setVisibility(View.GONE);

						StudyScoreActivity.this.hasMore = hasMore;

						// The list is cleared only here, right before the new rows are added, so
						// it does not go blank while a refresh is loading.
						if (pageIndex == 1)
							scores.clear();
						@SuppressWarnings("unchecked")
						ArrayList<StudyScoreObject> list = (ArrayList<StudyScoreObject>) obj;
						scores.addAll(list);
						if (pageIndex == 1) {
							// A first page with fewer than ten rows, say 7, already marks the end,
							// so scrolling to the last row shows no toast.
							if (scores.size() < 10)
								endReached = 1;
							if (scores.size() == 0) {
								remindImage.setImageResource(R.drawable.empty_img);
								remindText.setText("学分记录，空空如也");
								emptyView.setVisibility(View.VISIBLE);
							}
						}

						adapter.notifyDataSetChanged();
					}
					@Override
					public void onError(Result<String> result) {
						// The failed page is asked for again on the next scroll to the end.
						if (pageIndex > 1)
							pageIndex--;
						// The error view is shown even when earlier pages are still in the list.
						ILog.makeTextShort("网络请求失败！");

						remindImage.setImageResource(R.drawable.home_no_net);
						remindText.setText("网络请求失败");
						emptyView.setVisibility(View.VISIBLE);
					}
					@Override
					public void onFinished() {
						sendDismissLoading();
						listView.onRefreshComplete();
					}
				});
	}

	@Event(value = R.id.actionbar_second_left, type = View.OnClickListener.class)
	private void onActionbarSecondLeftClick(View v) {
		finishWithAnimation();
	}
}
