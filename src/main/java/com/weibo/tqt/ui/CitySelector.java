/*
 * First level of a two-level city picker. The upper grid lists hot domestic city names from
 * resources, and the lower grid lists province names. Tapping a hot city returns its city code
 * directly. Tapping a province opens CitySelectorCity and, when that screen returns RESULT_OK,
 * forwards its data. Both paths finish this screen with RESULT_CANCELED and a cityCode extra, so
 * the caller reads the choice from the Intent rather than from the result code. The menu key opens
 * an about dialog.
 */
package com.weibo.tqt.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weibo.tqt.util.AddressFormatter;
import com.weibo.tqt.util.NetworkUtils;

import java.util.ArrayList;

import sina.mobile.tianqitongtv.R;

/**
 * 城市选择界面 两级选择 第二级为第一级的子项
 *
 */
public class CitySelector extends Activity {

    /**
     * Kept so that a second menu press while the dialog is showing does not stack another one.
     */
    private AlertDialog aboutDialog; // 关于对话框
    // 热门城市名字
    private String[] cityNames = null;
    // 热门城市网格
    private GridView hotCityGrid;
    // 省级城市网格
    private GridView provinceGrid;
    // 热门城市标题
    private TextView hotCityTitle;
    // 省级城市标题
    private TextView provinceTitle;
    // 容器
    private LinearLayout container;

    /**
     * Extra key under which the tapped province name is passed to CitySelectorCity, which reads it
     * back with the same constant.
     */
    public static String EXTRA_PROVINCE_NAME = "provinceName";

    /**
     * @see Activity#onCreate(Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cityselector_layout);

        hotCityGrid = (GridView) findViewById(R.id.cityselector_hot_city_gridview);
        provinceGrid = (GridView) findViewById(R.id.cityselector_province_gridview);
        container = (LinearLayout) findViewById(R.id.cityselector);

        hotCityTitle = (TextView) findViewById(R.id.cityselector_hot_city_title);
        provinceTitle = (TextView) findViewById(R.id.cityselector_province_city_title);
        hotCityTitle.setText("热门城市");
        provinceTitle.setText("省份选择");

        // Must run before the upper grid gets its adapter, because ProvinceAdapter reads
        // cityNames.length and would fail on null.
        loadCityNames(0);

        ArrayList<String> cities = AddressFormatter.getProvinceNames(getResources(), true);
        // 网格适配器
        ProvinceAdapter provinceAdapter = new ProvinceAdapter();
        final HotCityAdapter hotCityAdapter = new HotCityAdapter();
        hotCityAdapter.setCities(cities);
        // As the names stand, ProvinceAdapter feeds the hot-city grid from cityNames, and
        // HotCityAdapter feeds the province grid from the province list.
        hotCityGrid.setAdapter(provinceAdapter);
        provinceGrid.setAdapter(hotCityAdapter);

        hotCityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no network the tap only shows a toast, and the screen stays open.
                if (!NetworkUtils.isNetworkAvailable(CitySelector.this)) {
                    Toast.makeText(getApplicationContext(), R.string.no_net, Toast.LENGTH_LONG).show();
                } else {
                    String str = cityNames[position];
                    String cityCode = AddressFormatter.getCityCode(getResources(), str);
                    // The code is trimmed and compared, ignoring case, with the current city. A
                    // match keeps the screen open with a toast. An empty or null code skips the
                    // comparison and is returned as it is.
                    if (!TextUtils.isEmpty(cityCode) && cityCode.trim().equalsIgnoreCase(AddressFormatter.getCurrentCity(CitySelector.this))) {
                        Toast.makeText(CitySelector.this, "当前城市已添加", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("cityCode", cityCode);
                        setResult(Activity.RESULT_CANCELED, intent);
                        finish();
                    }
                }
            }
        });

        provinceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(CitySelector.this, CitySelectorCity.class);
                // position indexes the same list the province grid displays, so the name sent
                // matches the tapped cell.
                String provinceName = hotCityAdapter.getCities().get(position);
                intent.putExtra(EXTRA_PROVINCE_NAME, provinceName);
                // 0xFFF (4095) is the request code that onActivityResult checks to recognise this
                // child's answer.
                startActivityForResult(intent, 0xFFF);
            }
        });

    }

    /**
     * 加载热门城市名字
     *
     * @param type
     *            国内城市&国外城市 type 0 为国内城市 1为国外城市
     */
    private void loadCityNames(int type) {
        if (cityNames != null && cityNames.length > 0)
            cityNames = null;
        if(type==0){
            cityNames = getResources().getStringArray(R.array.hot_chn_citys_str);
        }else{
            cityNames =getResources().getStringArray(R.array.hot_int_citys_str);
        }
    }


    /**
     *
     * @see Activity#onActivityResult(int, int, Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK answer with data closes this screen; backing out of the child leaves
        // the grids showing. The child's Intent, which holds cityCode, is passed on unchanged.
        if (0xFFF == requestCode && resultCode == Activity.RESULT_OK && data != null) {
            setResult(Activity.RESULT_CANCELED, data);
            finish();
        }
    }

    /**
     *
     * @see Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The grid container is hidden while the screen is paused and shown again in onResume.
        container.setVisibility(View.GONE);
    }

    /**
     *
     * @see Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        container.setVisibility(View.VISIBLE);
    }

    /**
     * 处理按键 菜单键弹出关于
     *
     * @see Activity#onKeyDown(int, KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                showAboutDialog();
                // Returning true consumes the menu key, so the default handling does not also run.
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 显示关于对话框
     */
    private void showAboutDialog() {
        // A new dialog is built only when none exists yet or the previous one is no longer
        // showing.
        if (aboutDialog == null || !aboutDialog.isShowing()) {
            final String aboutTitle = getResources().getString(R.string.apk_info_title);
            final String upgradeNo = "2.009";

            String strPid = PreferenceManager.getDefaultSharedPreferences(this).getString("pid", "");
            // The format receives, in order, the version string, the stored pid (empty when unset)
            // and an edition label.
            final String info = String.format(getResources().getString(R.string.apk_info_content), upgradeNo, strPid, "正式版");

            // 以下部分为了图片代替sina
            int start = info.indexOf("[sinalogo]");
            // The marker is 10 characters long, so a marker at index 12 gets the logo span over 12
            // to 22. The formatted text must contain the marker: indexOf gives -1 otherwise, and
            // setSpan rejects a negative start.
            int end = start + "[sinalogo]".length();

            SpannableString sps = new SpannableString(info);
            sps.setSpan(new ImageSpan(this, R.drawable.sina_logo), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(aboutTitle);
            builder.setMessage(sps);
            aboutDialog = builder.create();
            // runOnUiThread shows the dialog at once when already on the UI thread, as it is
            // during a key press.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    aboutDialog.show();
                }
            });
        }
    }

    /**
     * 省份适配器
     *
     */
    private class HotCityAdapter extends BaseAdapter {
        // 城市列表
        private ArrayList<String> cities;

        /**
         * @param cities the cities to set
         */
        public void setCities(ArrayList<String> cities) {
            this.cities = cities;
        }

        /**
         * @return the cities
         */
        public ArrayList<String> getCities() {
            return cities;
        }

        /**
         * @see BaseAdapter#getCount()
         */
        @Override
        public int getCount() {
            // setCities must be called before the grid asks for a count; a null list fails here.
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
                View root = inflater.inflate(R.layout.cityselector_griditem_hotcity, null);
                cityTextView = (TextView) root.findViewById(R.id.city_name);
            } else {
                cityTextView = (TextView) convertView;
            }
            cityTextView.setText(cities.get(position));
            // The TextView is returned, not the inflated root, so a recycled convertView is that
            // TextView and the cast above holds.
            return cityTextView;
        }
    }

    /**
     * Reads cityNames on every call instead of keeping a copy, so it reflects whatever array
     * loadCityNames last stored.
     */
    private class ProvinceAdapter extends BaseAdapter {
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
                View root = inflater.inflate(R.layout.cityselector_griditem_hotcity, null);
                cityTextView = (TextView) root.findViewById(R.id.city_name);
            } else {
                cityTextView = (TextView) convertView;
            }
            cityTextView.setText(cityNames[position]);
            return cityTextView;
        }
    }


}
