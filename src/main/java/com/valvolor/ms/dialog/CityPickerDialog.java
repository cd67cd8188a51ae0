/*
 * Bottom-anchored, full-width picker of three linked wheels (province, city, district) whose lists
 * come from the server one level at a time. onCreate builds the wheels and requests the province
 * list. Choosing a province fetches its cities, and choosing a city fetches its districts, each
 * through loadRegions, which keeps a single request in regionRequest. Every fetched list gets a
 * blank entry at position 0 meaning "not chosen". The confirm button passes the chosen names to
 * OnCitySelectedListener and closes, and dismiss cancels any pending request.
 */
package com.valvolor.ms.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alibaba.fastjson.TypeReference;
import com.valvolor.ms.R;
import com.valvolor.ms.wheel.ListWheelAdapter;
import com.valvolor.ms.wheel.OnWheelChangedListener;
import com.valvolor.ms.config.ApiUrls;
import com.valvolor.ms.http.HttpHelper;
import com.valvolor.ms.http.ResponseCallback;
import com.valvolor.ms.http.Result;
import com.valvolor.ms.util.ILog;
import com.valvolor.ms.view.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * 城市选择器
 * 
 */
public class CityPickerDialog extends Dialog {
	private WheelView provinceWheel, cityWheel, areaWheel;
	private ListWheelAdapter<String> provinceAdapter, cityAdapter, areaAdapter;
	/**
	 * The wheel adapters are built from these list objects, so the update methods clear and refill
	 * them in place rather than assigning new lists.
	 */
	private List<String> areaItems = new ArrayList<String>();
	private List<String> cityItems = new ArrayList<String>();
	private List<String> provinceItems = new ArrayList<String>();
	String[] provinceNames = { "", "辽宁", "黑龙江", "吉林", "XXX" };
	String[][] provinceCities = { { "" }, { "", "沈阳", "大连" }, { "", "哈尔滨" }, { "", "长春" }, { "", "XX" } };
	private OnCitySelectedListener citySelectedListener;
	/**
	 * Wheel positions of the current choice. Both 0 and -1 mean nothing is chosen at that level,
	 * because position 0 is the blank entry.
	 */
	private int selectedProvinceIndex, selectedCityIndex, selectedAreaIndex;
	/**
	 * The one outstanding region request. A new request, a reset to blank or dismiss cancels it,
	 * so a late reply cannot overwrite a newer list.
	 */
	private Callback.Cancelable regionRequest;

	public CityPickerDialog(Context context, OnCitySelectedListener listener) {
		super(context, R.style.CustomProgressDialog);
		this.citySelectedListener = listener;
	}

	/**
	 * leval is the region key sent to the server. requestType picks the wheel that receives the
	 * reply: 1 for provinces, 2 for cities, 3 for districts; any other value discards the reply.
	 */
	private void loadRegions(String leval, final int requestType) {
		if (regionRequest != null) {
			regionRequest.cancel();
		}
		RequestParams requestParams = new RequestParams(ApiUrls.addressRescUrl);
		requestParams.addBodyParameter("leval", leval);
		regionRequest = HttpHelper.postForObject(getContext(), requestParams, new TypeReference<ArrayList<String>>() {
		}.getType(), false, new ResponseCallback.ObjectCallback<ArrayList<String>>() {

			@Override
			public void onFinished() {

			}

			@Override
			public void onError(Result<String> result) {
				// The network-error toast is shown only when the result is not a success.
				if (!result.isSuccess()) {
					ILog.makeTextShort("网络错误，请重试");
				}
			}

			@Override
			public void onSuccess(ArrayList<String> t) {
				// Prepend the blank entry so that position 0 stands for no choice at this level.
				t.add(0, "");
				switch (requestType) {
				case 1:
					updateProvinces(t);
					break;
				case 2:
					updateCities(t);
					break;
				case 3:
					updateAreas(t);
					break;
				default:
					break;
				}
			}
		});

	}

	/**
	 * Updates the province wheel
	 */
	public void updateProvinces(List<String> provinces) {
		// A null argument leaves the wheel empty, which the change listeners use to clear lower
		// levels. The wheels are assigned in onCreate, so this must run after it.
		provinceItems.clear();
		if (provinces != null) {
			provinceItems.addAll(provinces);
		}
		provinceWheel.notifyDataChanged();
		provinceWheel.setCurrentItem(0);
	}

	/**
	 * Updates the city wheel
	 */
	public void updateCities(List<String> cities) {
		cityItems.clear();
		if (cities != null) {
			cityItems.addAll(cities);
		}
		cityWheel.notifyDataChanged();
		cityWheel.setCurrentItem(0);
	}

	/**
	 * Updates the area wheel
	 */
	public void updateAreas(List<String> areas) {
		areaItems.clear();
		if (areas != null) {
			areaItems.addAll(areas);
		}
		areaWheel.notifyDataChanged();
		areaWheel.setCurrentItem(0);
	}

	@Override
	public void dismiss() {
		// Cancel first, so a reply that arrives after closing does not update the wheels.
		if (regionRequest != null) {
			regionRequest.cancel();
		}
		super.dismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_choose_city);
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.BOTTOM;
		params.width = dm.widthPixels;
		provinceWheel = (WheelView) this.findViewById(R.id.country);
		cityWheel = (WheelView) findViewById(R.id.city);
		areaWheel = (WheelView) findViewById(R.id.area);

		provinceAdapter = new ListWheelAdapter<String>(provinceItems);
		cityAdapter = new ListWheelAdapter<String>(cityItems);
		areaAdapter = new ListWheelAdapter<String>(areaItems);

		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) provinceWheel.getLayoutParams();
		// Wheel height is five 13dp text lines plus ten 16dp paddings, each rounded to pixels. At
		// density 2.0 that is 26*5 + 32*10 = 450 px. The same params object is later given to all
		// three wheels.
		int paddingHeight = (int) (16 * dm.density + 0.5f);
		int lineHeight = (int) (13 * dm.density + 0.5f);
		param.height = lineHeight * 5 + paddingHeight * 10;

		Button btn1 = (Button) this.findViewById(R.id.button1);
		Button btn2 = (Button) this.findViewById(R.id.button2);

		btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Names are read only down the chain of real choices. Province position 2 with
				// city position 0 or -1 reports (province name, "", ""), and a district is never
				// read unless a city is chosen.
				String province = "", city = "", area = "";
				if (selectedProvinceIndex > 0) {
					province = provinceAdapter.getItem(selectedProvinceIndex);
					if (selectedCityIndex > 0) {
						city = cityAdapter.getItem(selectedCityIndex);
						if (selectedAreaIndex > 0) {
							area = areaAdapter.getItem(selectedAreaIndex);
						}
					}
				}
				if (citySelectedListener != null) {
					citySelectedListener.onCitySelected(province, city, area);
				}
				dismiss();

			}
		});
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		provinceWheel.setLayoutParams(param);
		provinceWheel.setVisibleItems(6);
		provinceWheel.setAdapter(provinceAdapter);
		cityWheel.setLayoutParams(param);
		cityWheel.setVisibleItems(6);
		cityWheel.setAdapter(cityAdapter);
		areaWheel.setLayoutParams(param);
		areaWheel.setVisibleItems(6);
		areaWheel.setAdapter(areaAdapter);
		provinceWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				selectedProvinceIndex = newValue;
				int province = selectedProvinceIndex - 1;
				if(province >= 0){
					// The key uses the zero-based province index. The wheel position 2 (second
					// real entry) requests "0_1". The old province's cities go until the new ones come.
					updateCities(null);
					selectedCityIndex = -1;
					loadRegions("0_" + province, 2);
				}else{
					// Blank province: drop any pending load and empty the city wheel so no earlier
					// city stays selectable.
					if (regionRequest != null) {
						regionRequest.cancel();
					}
					updateCities(null);
					selectedProvinceIndex = -1;
				}
			}
		});

		cityWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				selectedCityIndex = newValue;
				int city = selectedCityIndex - 1;
				if(city >= 0){
					int province = selectedProvinceIndex - 1;
					// The city key combines both zero-based indices, e.g. "0_1_0" for the first
					// city of the second province. The old city's districts go until the new ones come.
					updateAreas(null);
					selectedAreaIndex = -1;
					loadRegions("0_" + province + "_" + city, 3);
				}else{
					// Blank city: the same reset one level down, which empties the districts.
					if (regionRequest != null) {
						regionRequest.cancel();
					}
					updateAreas(null);
					selectedCityIndex = -1;
				}
			}
		});

		areaWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Districts have no lower level, so only the position is stored.
				selectedAreaIndex = newValue;

			}
		});
		// Every wheel starts on the blank entry before the province list arrives from the server.
		provinceWheel.setCurrentItem(0);
		cityWheel.setCurrentItem(0);
		areaWheel.setCurrentItem(0);

		loadRegions("0", 1);
	}

	/**
	 * Levels left unchosen arrive as empty strings.
	 */
	public interface OnCitySelectedListener {
		public void onCitySelected(String provinceName, String cityName, String regionName);
	}
}
