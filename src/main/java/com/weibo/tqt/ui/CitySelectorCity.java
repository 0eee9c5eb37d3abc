/*
 * Second level of the city picker, for the province named in the launching Intent. The upper grid
 * lists that province's cities, and the lower grid lists the districts of one city, starting with
 * the first. For the six names isMunicipality knows, the lower grid is hidden and the title suffix
 * changes. Tapping a city either swaps in its districts or, when the first city entry is itself
 * one of those names, returns that city's code. Tapping a district returns its code. Each
 * returning path finishes with RESULT_OK and a cityCode extra.
 */
package com.weibo.tqt.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.weibo.tqt.util.AddressFormatter;
import com.weibo.tqt.util.NetworkUtils;
import com.weibo.tqt.util.StringUtils;

import java.util.ArrayList;

import sina.mobile.tianqitongtv.R;

/**
 * 二级城市选择界面 目前只支持两级
 *
 */
public class CitySelectorCity extends Activity {
	private String[] cityNames = null;
	// 网格适配器
	private CityGridAdapter provinceAdapter;
	private CityAdapter cityAdapter;
	// 热门城市网格
	private GridView hotCityGrid;
	// 省级城市网格
	private GridView provinceGrid;
	// 热门城市标题
	private TextView hotCityTitle;
	// 省级城市标题
	private TextView provinceTitle;
	private String provinceName;
	/**
	 * Cell highlighted by the last tap in the upper grid, so that the next tap can clear it.
	 */
	protected View selectedView;

	/**
	 *
	 * @see Activity#onCreate(Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cityselector_layout);

		Intent intent = getIntent();
		provinceName = intent.getStringExtra(CitySelector.EXTRA_PROVINCE_NAME);

		hotCityGrid = (GridView) findViewById(R.id.cityselector_hot_city_gridview);
		provinceGrid = (GridView) findViewById(R.id.cityselector_province_gridview);
		hotCityTitle = (TextView) findViewById(R.id.cityselector_hot_city_title);
		provinceTitle = (TextView) findViewById(R.id.cityselector_province_city_title);

		ArrayList<String> cities = AddressFormatter.getCityNames(getResources(),
				true, provinceName);
		// cities.get(0) requires the province to have at least one city; the lower grid starts
		// with that first city's districts.
		ArrayList<String> districts = AddressFormatter.getDistrictNames(
				getResources(), true, cities.get(0));
		// 是否为直辖市
		String adminDivisionLevel;
		if (isMunicipality(provinceName)) {
			// Hong Kong and Macau get the special administrative region suffix; the other four
			// names in isMunicipality get the city suffix.
			if ("香港".equals(provinceName) || "澳门".equals(provinceName)) {
				adminDivisionLevel = "特别行政区";
			} else {
				adminDivisionLevel = "市";
			}
			// 是直辖市隐藏城市名
			provinceGrid.setVisibility(View.GONE);
			provinceTitle.setVisibility(View.GONE);
		} else {
			adminDivisionLevel = "省";
		}
		hotCityTitle.setText(provinceName + adminDivisionLevel);
		// Set even when the title is hidden, so that the lower title names the city whose
		// districts are listed.
		provinceTitle.setText((cities.get(0)));

		provinceAdapter = new CityGridAdapter();
		cityAdapter = new CityAdapter();
		cityAdapter.setCities(districts);

		// The upper-grid adapter and the upper-grid click both read this array copy by position.
		cityNames = new String[cities.size()];
		for (int i = 0; i < cities.size(); ++i) {
			cityNames[i] = cities.get(i);
		}
		hotCityGrid.setAdapter(provinceAdapter);
		provinceGrid.setAdapter(cityAdapter);

		hotCityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clears the highlight that CityGridAdapter put on the first cell before the
				// tapped cell is marked.
				hotCityGrid.getChildAt(0).setBackground(null);

				if (null != selectedView) {
					selectedView.setBackground(null);
				}
				selectedView = view;
				selectedView.setBackgroundResource(R.drawable.item_pressed);

				String str = cityNames[position];
				// The test uses the first city entry, not provinceName. If that entry is one of
				// the six names, any tap returns a code. Otherwise the tapped city's districts
				// replace the lower grid and its title.
				if (!isMunicipality(cityNames[0])) {

					provinceTitle.setText(str);
					ArrayList<String> districts = AddressFormatter
							.getDistrictNames(getResources(), true, str);
					cityAdapter.setCities(districts);
					// Needed because setCities only swaps the list reference and does not redraw
					// the grid.
					cityAdapter.notifyDataSetChanged();
				} else {
					if (!NetworkUtils.isNetworkAvailable(CitySelectorCity.this)) {
						Toast.makeText(getApplicationContext(), R.string.no_net,
								Toast.LENGTH_LONG).show();
					} else {
						String cityCode = AddressFormatter.getCityCode(
								getResources(), str);
						Intent intent = new Intent();
						intent.putExtra("cityCode", cityCode);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				}
			}
		});
		hotCityGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		provinceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!NetworkUtils.isNetworkAvailable(CitySelectorCity.this)) {
					Toast.makeText(getApplicationContext(), R.string.no_net,
							Toast.LENGTH_LONG).show();
				} else {
					// getItem returns the full stored string, including any part that getView
					// hides before a dot, and that full string is looked up for the code.
					String str = (String) cityAdapter.getItem(position);
					String cityCode = AddressFormatter.getCityCode(
							getResources(), str);
					Intent intent = new Intent();
					intent.putExtra("cityCode", cityCode);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		});
	}

	/**
	 * 是直辖市还是省
	 */
	public static boolean isMunicipality(String provinceCityName) {
		// Exact, case-sensitive match against six fixed names; null or any other text gives false.
		boolean isMunicipality = false;

		String[] municipalityArray = { "北京", "上海", "重庆", "天津", "香港", "澳门" };
		for (int i = 0, l = municipalityArray.length; i < l; ++i) {
			if (municipalityArray[i].equals(provinceCityName)) {
				isMunicipality = true;
				break;
			}
		}

		return isMunicipality;

	};

	/**
	 *
	 * @see Activity#onKeyDown(int, KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key, including menu, goes to the default handling; this screen has no about
		// dialog.
		switch (keyCode) {
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 下级城市适配器
	 *
	 */
	private class CityAdapter extends BaseAdapter {
		// 城市列表
		private ArrayList<String> cities;

		/**
		 * @param cities
		 *            the cities to set
		 */
		public void setCities(ArrayList<String> cities) {
			this.cities = cities;
		}

		/**
		 * @see BaseAdapter#getCount()
		 */
		@Override
		public int getCount() {
			return cities.size();
		}

		/**
		 * @see BaseAdapter#getItem(int)
		 */
		@Override
		public Object getItem(int position) {
			return cities.get(position);
		}

		/**
		 * @see BaseAdapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * @see BaseAdapter#getView(int, View, ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView cityTextView;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				View root = inflater.inflate(
						R.layout.cityselector_griditem_hotcity, null);
				cityTextView = (TextView) root.findViewById(R.id.city_name);
			} else {
				cityTextView = (TextView) convertView;
			}
			String city = cities.get(position);
			int splitIndex;
			if (city.contains(".")) {
				splitIndex = city.indexOf('.');
			} else {
				splitIndex = -1;
			}

			// For a name with a dot, such as A.B, the cell shows the second element that
			// StringUtils.splitByChar returns. A name without a dot is shown whole.
			if (splitIndex != -1) {
				String[] citys = StringUtils.splitByChar(city, '.');
				city = citys[1];
			}
			cityTextView.setText(city);

			return cityTextView;
		}
	}

	private class CityGridAdapter extends BaseAdapter {
		/**
		 *
		 * @see BaseAdapter#getCount()
		 */
		@Override
		public int getCount() {
			return cityNames.length;
		}

		/**
		 *
		 * @see BaseAdapter#getItem(int)
		 */
		@Override
		public Object getItem(int position) {
			return cityNames[position];
		}

		/**
		 *
		 * @see BaseAdapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 *
		 * @see BaseAdapter#getView(int, View, ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView cityTextView;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				View root = inflater.inflate(
						R.layout.cityselector_griditem_hotcity, null);
				cityTextView = (TextView) root.findViewById(R.id.city_name);
				// Assigning convertView lets the highlight below use one variable for both new and
				// recycled cells.
				convertView = cityTextView;
			} else {
				cityTextView = (TextView) convertView;
			}
			cityTextView.setText(cityNames[position]);

			// Position 0 is highlighted for a province, marking the city whose districts are shown
			// first; municipalities get no highlight.
			if (0 == position && !isMunicipality(provinceName)) {
				convertView.setBackgroundResource(R.drawable.item_pressed);
			}

			return cityTextView;
		}
	}
}
