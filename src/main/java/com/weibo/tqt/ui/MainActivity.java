/*
 * Drives the home weather screen: one Handler receives result messages from the DispatchTask,
 * ListPresenter and VersionCheckHandler, which are all built in onCreate around it, and from this
 * activity's own result callbacks, and each message code updates the views. Loading a city sends a
 * message carrying a DayAlmanac and DayRecordSet to applyWeatherData, which draws the live weather
 * and forecast, stores both on the application object and calls requestResponse. Separate messages
 * carry the air-quality result and the homepage list, which fill the air-quality trend and the
 * life-index cards. The city code comes from the "locate_citycode" preference, set by the city
 * selector (request 1000), or from the locate screen (request 1001). A network receiver either
 * runs the deferred startup or reloads the saved city, and the loading overlay also shows download
 * progress, which the back key tells apart from loading by its text.
 */
package com.weibo.tqt.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.util.Log;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.weibo.tqt.cache3.DateUtils;
import com.weibo.tqt.cache3.AuthHelper;
import com.weibo.tqt.model.AirPiMoreInfoData;
import com.weibo.tqt.model.HomepageCityInfosData;
import com.weibo.tqt.model.HomepageRspData;
import com.weibo.tqt.model.ListItemData;
import com.weibo.tqt.model.RecommendsData;
import com.weibo.tqt.model.ValueItem;
import com.weibo.tqt.core.homepage.presenter.ListPresenter;
import com.weibo.tqt.core.log.api.LogServiceProvider;
import com.weibo.tqt.core.version.check.VersionCheckHandler;
import com.weibo.tqt.core.version.model.VersionInfo;
import com.weibo.tqt.almanac.CityInfo;
import com.weibo.tqt.almanac.DayAlmanac;
import com.weibo.tqt.almanac.DayRecord;
import com.weibo.tqt.almanac.DayRecordSet;
import com.weibo.tqt.almanac.ForecastTimeline;
import com.weibo.tqt.almanac.WeatherResult;
import com.weibo.tqt.b.g.task.DispatchTask;
import com.weibo.tqt.cache2.TtsManagerFactory;
import com.weibo.tqt.cache2.TtsService;
import com.weibo.tqt.ui.convert.TvAppItemConverter;
import com.weibo.tqt.ui.dialog.UpdateDialog;
import com.weibo.tqt.ui.lifeindex.HomepageLifeIndexViewVersion2;
import com.weibo.tqt.ui.lifeindex.model.CardGroup;
import com.weibo.tqt.ui.lifeindex.model.LifeIndexCard;
import com.weibo.tqt.ui.tvapp.TvAppItem;
import com.weibo.tqt.ui.view.AirPollutionIndexTrendView;
import com.weibo.tqt.ui.view.LocateCountDownActivity;
import com.weibo.tqt.ui.view.WeatherforcastIndexTrendView;
import com.weibo.tqt.util.NetworkUtils;
import com.weibo.tqt.util.WeatherIcons;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sina.mobile.tianqitongtv.R;
import sina.mobile.tianqitongtv.TQTApp;

/**
 * Every handler case, receiver callback and key callback here touches views directly; the Handler
 * is created during field initialisation on the thread that builds the activity, so its messages
 * come back on that thread.
 */
public class MainActivity extends Activity {
	/**
	 * Set to true when the back key hides the overlay while it shows download progress rather than
	 * the loading text; nothing in this class sets it back to false.
	 */
	public static boolean downloadCancelled = false;

	private DispatchTask weatherPresenter;
	private NetworkChangeReceiver networkReceiver;
	/**
	 * Taken from the last applied almanac; it is used for the speech request, the life-index
	 * binding and the homepage request.
	 */
	private String cityCode;
	private TtsService ttsService;
	private SsoHandler weiboSsoLogin;

	private TextView cityNameView, dateView, publishedTimeView, temperatureView,
			weatherTextView, humidityView, windPowerView, humidityPercentView;
	private ImageView backgroundView, weatherIconView, locateIconView,
			temperatureUnitIcon, separateLineView;
	private WeatherforcastIndexTrendView forecastTrendView;
	private AirPollutionIndexTrendView airPollutionTrendView;
	private ListPresenter airPollutionPresenter;
	private VersionCheckHandler versionChecker;
	private LinearLayout liveWeatherLayout, airPollutionLayout, lifeIndexLayout;
	/**
	 * The six forecast days last drawn; showWeather redraws the trend only when a new timeline
	 * differs from these.
	 */
	private DayRecord[] forecasts = new DayRecord[6];
	/**
	 * Static, so the count persists across activity instances; an odd count means the exit hint is
	 * showing.
	 */
	private static int backPressCount = 0;
	private FrameLayout loadingLayout;
	private TextView airPollutionTitleView, airPollutionIndexView,
			airPollutionRankingTitleView, airPollutionRankingView,
			airPollutionLevelView, loadingTextView;
	private DayAlmanac currentWeather;
	/**
	 * The latest air-quality value from the -4100 message, -1 when none is known; the -3400
	 * message uses it to replace the last trend slot.
	 */
	private int airPollutionValue = -1;
	private HomepageLifeIndexViewVersion2 lifeIndexView;
	private UpdateDialog updateDialog = null;
	/**
	 * Starts true; onCreate clears it when a network is present, otherwise the first 4000 message
	 * clears it and runs the deferred startup.
	 */
	private boolean pendingLoad = true;

	private Handler messageHandler = new WeatherHandler(this);

	/**
	 * Holds the activity weakly so queued or delayed messages do not keep a destroyed activity
	 * alive; each message is dropped once the reference is cleared.
	 */
	private static class WeatherHandler extends Handler {
		private final WeakReference<MainActivity> activityRef;

		public WeatherHandler(MainActivity activity) {
			activityRef = new WeakReference<MainActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MainActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			// Shared by the 4000 case, which reads the saved city, and the -4600 case, which
			// stores the located city.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

			super.handleMessage(msg);
			switch (msg.what) {
			// Weather data arrived: it is drawn and, when applied, spoken if the screen is on.
			case -4000: {
				Object[] array = (Object[]) msg.obj;
				activity.currentWeather = (DayAlmanac) array[0];
				DayRecordSet record = (DayRecordSet) array[1];

				if (activity.applyWeatherData(activity.currentWeather, record)) {
					activity.updateWidgetIfScreenOn();
				}
			}

				break;
			case -4001:
				Toast.makeText(activity.getApplicationContext(),
						R.string.add_city_fail, Toast.LENGTH_LONG).show();
				activity.openCitySelector();
				activity.loadingLayout.setVisibility(View.GONE);
				break;
			// The code in msg.obj is requested again; the overlay appears only if requestData
			// reports that a request started.
			case -4203: {
				if (activity.weatherPresenter != null && activity.weatherPresenter.requestData((String) msg.obj)) {
					activity.loadingLayout.setVisibility(View.VISIBLE);
					activity.loadingTextView.setText("正在加载数据，请稍等");
				}
			}
				break;
			// Same as -4000, but without the speech request.
			case -4202: {
				Object[] array = (Object[]) msg.obj;
				activity.currentWeather = (DayAlmanac) array[0];
				DayRecordSet record = (DayRecordSet) array[1];

				activity.applyWeatherData(activity.currentWeather, record);
			}
				break;
			case -4201: {
				if (activity.weatherPresenter != null && activity.weatherPresenter.requestData((String) msg.obj)) {
					activity.loadingLayout.setVisibility(View.VISIBLE);
					activity.loadingTextView.setText("正在加载数据，请稍等");
				}
			}
				break;
			case -4200: {
				Object[] array = (Object[]) msg.obj;
				activity.currentWeather = (DayAlmanac) array[0];
				DayRecordSet record = (DayRecordSet) array[1];

				boolean ok = activity.applyWeatherData(activity.currentWeather, record);
				// needsRefresh may start a new request for data at least an hour old. Speech runs
				// only when the data was applied and no new request began, so data published 30
				// minutes ago is spoken at once, while data two hours old triggers a reload
				// instead.
				boolean refreshed = activity.needsRefresh(activity.currentWeather);

				if (ok && !refreshed) {
					activity.updateWidgetIfScreenOn();
				}
			}
				break;
			case -4101:
				Toast.makeText(activity.getApplicationContext(),
						R.string.add_city_fail, Toast.LENGTH_LONG).show();
				activity.loadingLayout.setVisibility(View.GONE);
				break;
			case -4100: {
				// A null result or null city hides the air-quality and life-index blocks and ends
				// loading; otherwise the value is shown and the list is loaded for that single
				// city code.
				WeatherResult weatherResult = (WeatherResult) msg.obj;
				if (weatherResult == null) {
					activity.airPollutionLayout.setVisibility(View.INVISIBLE);
					activity.lifeIndexLayout.setVisibility(View.INVISIBLE);
					activity.loadingLayout.setVisibility(View.GONE);
				} else {
					CityInfo info = weatherResult.getCity();
					if (info == null) {
						activity.airPollutionLayout.setVisibility(View.INVISIBLE);
						activity.lifeIndexLayout.setVisibility(View.INVISIBLE);
						activity.loadingLayout.setVisibility(View.GONE);
						break;
					}
					activity.airPollutionValue = info.getValue();
					String levelText = info.getDescription();
					// For example, a value of 85 shows "85", while -1 shows "---".
					String pollutionIndex = activity.airPollutionValue != -1 ? String.valueOf(activity.airPollutionValue) : "---";
					activity.airPollutionIndexView.setText(pollutionIndex);
					activity.airPollutionLevelView.setText(levelText);
					activity.airPollutionTitleView.setText("空气质量");

					ArrayList<String> cityCodes = new ArrayList<String>();
					cityCodes.add(weatherResult.getCityCode());

					activity.airPollutionPresenter.loadList(cityCodes);
				}
				break;
			}
			case -3400: {
				// Assumes msg.obj is non-null. showAirPollution runs first and stores nothing, so
				// the live value from the -4100 message must already be in airPollutionValue.
				HomepageRspData data = (HomepageRspData) msg.obj;
				activity.showAirPollution(data, activity.airPollutionValue);
				// An empty city list has no cards either; showAirPollution above hid the air block.
				if (data.getCityInfos() == null || data.getCityInfos().isEmpty()) {
					activity.lifeIndexView.setVisibility(View.INVISIBLE);
					activity.loadingLayout.setVisibility(View.GONE);
					break;
				}
				// Only the first city is used. Each tips item becomes one card in the group's
				// layout style, and a null item list hides the life-index view instead of binding
				// it.
				HomepageCityInfosData cityInfo = data.getCityInfos().get(0);
				RecommendsData recommends = cityInfo.getTipsData();
				ArrayList<ListItemData> recommendLists = recommends.getItems();
				CardGroup recommendGroup = new CardGroup();
				recommendGroup.setStyle(recommends.getLayout());
				ArrayList<LifeIndexCard> recommendCards = new ArrayList<LifeIndexCard>();
				if (recommendLists != null) {
					for (int i = 0; i < recommendLists.size(); i++) {
						recommendCards.add(new LifeIndexCard(recommendGroup.getStyle(),
								recommendLists.get(i)));
					}
					recommendGroup.setCards(recommendCards);
					activity.lifeIndexView.bindData(activity.cityCode, activity.cityCode, recommendGroup, activity.currentWeather);
				} else {
					activity.lifeIndexView.setVisibility(View.INVISIBLE);
				}
				activity.loadingLayout.setVisibility(View.GONE);
			}
				break;
			case -3401:
				Toast.makeText(activity.getApplicationContext(),
						R.string.add_city_fail, Toast.LENGTH_LONG).show();
				activity.loadingLayout.setVisibility(View.GONE);
				break;
			// Like -3401, this shows the add-city failure toast and ends loading.
			case -4301:
				Toast.makeText(activity.getApplicationContext(),
						R.string.add_city_fail, Toast.LENGTH_LONG).show();
				activity.loadingLayout.setVisibility(View.GONE);
				break;
			case -4500: {
				activity.loadingLayout.setVisibility(View.VISIBLE);
				// Shows msg.obj's text and arg2 as a percentage, so an obj of "120K/S" and an arg2
				// of 45 read "正在下载120K/S  45%".
				activity.loadingTextView.setText("正在下载" + msg.obj.toString() + "  " + msg.arg2
						+ "%");
			}
				break;
			case -4501: {
				activity.loadingLayout.setVisibility(View.VISIBLE);
				activity.loadingTextView.setText("正在下载" + "0K/S  0%");
			}
				break;
			// The download finished; the Intent carried in msg.obj is started after the overlay is
			// hidden.
			case -4502:
				activity.loadingLayout.setVisibility(View.GONE);
				activity.startActivity((Intent) msg.obj);
				break;
			// download failed
			case -4503: {
				activity.loadingLayout.setVisibility(View.GONE);
				Toast.makeText(activity.getApplicationContext(),
						R.string.download_fail, Toast.LENGTH_SHORT).show();
			}
				break;
			// Only ends the overlay; no dialog or toast is shown.
			case -4401:
				activity.loadingLayout.setVisibility(View.GONE);
				break;
			// version info: offer the update dialog unless one is already showing
			case -4400:
				// Nothing is shown when the version info is null or cannot be converted to a
				// TvAppItem.
				VersionInfo info = (VersionInfo) msg.obj;
				if (info != null) {
					TvAppItem tvApp = TvAppItemConverter.toTvAppItem(info);
					if (tvApp != null) {
						if (activity.updateDialog == null || !activity.updateDialog.isShowing()) {
							activity.updateDialog = UpdateDialog.create((TQTApp) activity.getApplication(),
									activity, tvApp, activity.messageHandler);
						}
					}
				}
				break;

			// sent by the network receiver once a connection is available
			case 4000: {
				// A start without a network left the log start, the city load (or the locate
				// screen) and the version check pending; they run once the network is back.
				if (activity.pendingLoad) {
					activity.pendingLoad = false;
					LogServiceProvider.getInstance(TQTApp.getAppContext()).start();
					activity.loadLocatedCity(activity);
					activity.versionChecker.checkVersion();
					break;
				}
				// A missing preference passes an empty code to requestRecord.
				String citycode = prefs.getString("locate_citycode", "");
				activity.weatherPresenter.requestRecord(citycode);
				activity.loadingLayout.setVisibility(View.VISIBLE);
				activity.loadingTextView.setText("正在加载数据，请稍等");
			}
				break;

			// Failure (-4601) and cancellation (-4602) of the locate screen differ only in their
			// toast: both hide the locate icon and open the city selector.
			case -4601:
				Toast.makeText(activity, "自动定位城市失败,请手动添加", Toast.LENGTH_LONG).show();
				activity.locateIconView.setVisibility(View.GONE);
				activity.openCitySelector();
				break;
			case -4602:
				Toast.makeText(activity, "已取消自动定位,请手动添加", Toast.LENGTH_LONG).show();
				activity.locateIconView.setVisibility(View.GONE);
				activity.openCitySelector();
				break;
			case -4600:
				// The located code is stored as "auto_locate_citycode", which applyWeatherData
				// compares against to show the locate icon; "locate_citycode" is not written here.
				// An empty code does nothing.
				String locateCode = (String) msg.obj;
				if (!TextUtils.isEmpty(locateCode)) {
					prefs.edit().putString("auto_locate_citycode", locateCode)
							.commit();
					activity.weatherPresenter.requestList(locateCode);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Reached through the local broadcast manager after a background refresh succeeds, and reloads
	 * the record for the saved city.
	 */
	private BroadcastReceiver weatherRefreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"sina.mobile.tianqitongtv.ACTION_BACKGROUND_REFRESH_WEATHER_SUCCESS")) {
				if (weatherPresenter != null) {
					SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(context);
					String citycode = prefs
							.getString("locate_citycode", "");
					weatherPresenter.requestRecord(citycode);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// bindViews must run before the presenters are built and before hideWeatherViews, both of
		// which rely on the view fields being set.
		setContentView(R.layout.activity_main2);
		bindViews();

		weatherPresenter = new DispatchTask(this, messageHandler);
		airPollutionPresenter = new ListPresenter(this, messageHandler);
		versionChecker = new VersionCheckHandler(this, messageHandler);
		hideWeatherViews();

		// The connectivity receiver is registered before the network check so that a later
		// connection can resume the startup skipped below.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		networkReceiver = new NetworkChangeReceiver();
		registerReceiver(networkReceiver, filter);

		IntentFilter backFilter = new IntentFilter();
		backFilter.addAction("sina.mobile.tianqitongtv.ACTION_BACKGROUND_REFRESH_WEATHER_SUCCESS");

		LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(weatherRefreshReceiver, backFilter);
		// Without a network the activity stops setup here: no login, no log service start, no city
		// load and no version check until the receiver reports connectivity, which then runs all
		// but the login.
		boolean networkAvailable = NetworkUtils.isNetworkAvailable(MainActivity.this);
		if (!networkAvailable) {
			loadingLayout.setVisibility(View.INVISIBLE);
			Toast.makeText(getApplicationContext(), R.string.no_net,
					Toast.LENGTH_LONG).show();
			return;
		}
		pendingLoad = false;

		// Any Throwable from the login is logged at debug level and does not stop the remaining
		// startup.
		try {
			// 初始化认证信息
			AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
					"http://app.example", null);
			// 创建认证类
			weiboSsoLogin = new SsoHandler(this, authInfo);
			AuthHelper authHelper = new AuthHelper(weiboSsoLogin);
			authHelper.login();
		} catch (Throwable e) {
			LogServiceProvider.getInstance(TQTApp.getAppContext()).recordEvent("MainActivity", e.getMessage(), Log.DEBUG);
		}

		LogServiceProvider.getInstance(TQTApp.getAppContext()).start();
		loadLocatedCity(this);
		versionChecker.checkVersion();
	}

	/**
	 * An empty saved code opens the locate screen under request 1001, whose result
	 * onActivityResult turns into -4600, -4601 or -4602; otherwise the list for the saved city is
	 * requested while the overlay shows.
	 */
	private void loadLocatedCity(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String cityCode = prefs.getString("locate_citycode", "");

		if (TextUtils.isEmpty(cityCode)) {
			loadingLayout.setVisibility(View.INVISIBLE);
			Intent intent = new Intent();
			intent.setClass(context, LocateCountDownActivity.class);
			startActivityForResult(intent, 1001);
		} else {
			weatherPresenter.requestList(cityCode);
			loadingLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns true only when a new request was actually started: data at least one hour old (1 *
	 * 60 * 60000 = 3,600,000 ms) is requested again for the same city code, and a null almanac
	 * triggers a request with an empty code.
	 */
	private boolean needsRefresh(DayAlmanac almanac) {
		boolean needRefresh = false;

		if (almanac != null) {
			long msNow = System.currentTimeMillis();
			long elapsed = msNow - almanac.getPublishTimeMillis();

			if (elapsed >= 1 * 60 * 60000) {
				String citycode = almanac.getCityCode();
				needRefresh = weatherPresenter.requestData(citycode);
			}
		} else {
			needRefresh = weatherPresenter.requestData("");
		}

		return needRefresh;
	}

	/**
	 * Used at start and whenever showWeather receives a missing or invalid almanac.
	 */
	private void hideWeatherViews() {
		liveWeatherLayout.setVisibility(View.GONE);
		dateView.setVisibility(View.GONE);
		publishedTimeView.setVisibility(View.GONE);
		temperatureUnitIcon.setVisibility(View.GONE);
		locateIconView.setVisibility(View.GONE);
		humidityView.setVisibility(View.GONE);
		separateLineView.setVisibility(View.GONE);
		lifeIndexView.setVisibility(View.GONE);
		lifeIndexLayout.setVisibility(View.GONE);
		forecastTrendView.setVisibility(View.GONE);
	}

	private void bindViews() {
		loadingLayout = (FrameLayout) findViewById(R.id.weather_main_framelayout);
		loadingTextView = (TextView) findViewById(R.id.weather_main_framelayout_conttent);
		backgroundView = (ImageView) findViewById(R.id.weather_main_bg);
		locateIconView = (ImageView) findViewById(R.id.main_item_locate_iv);
		liveWeatherLayout = (LinearLayout) findViewById(R.id.main_item_live_weather_rl);
		temperatureUnitIcon = (ImageView) findViewById(R.id.main_item_live_temperature_Centigrade_iv);
		cityNameView = (TextView) findViewById(R.id.main_item_cityname_tv);
		dateView = (TextView) findViewById(R.id.main_item_date_tv);
		publishedTimeView = (TextView) findViewById(R.id.main_item_published_time_tv);
		weatherIconView = (ImageView) findViewById(R.id.main_item_live_weather_image_iv);
		temperatureView = (TextView) findViewById(R.id.main_item_live_temperature_tv);
		weatherTextView = (TextView) findViewById(R.id.main_item_live_weather_tv);
		humidityView = (TextView) findViewById(R.id.main_item_live_weather_humidity_tv);
		humidityPercentView = (TextView) findViewById(R.id.main_item_live_weather_humidity_percent_tv);
		windPowerView = (TextView) findViewById(R.id.main_item_live_weather_windpower_tv);
		separateLineView = (ImageView) findViewById(R.id.mian_item_seperate_line_iv);
		airPollutionLayout = (LinearLayout) findViewById(R.id.air_pollution_ll);
		airPollutionIndexView = (TextView) findViewById(R.id.air_pollution_index);
		airPollutionLevelView = (TextView) findViewById(R.id.air_pollution_level);
		airPollutionRankingView = (TextView) findViewById(R.id.air_pollution_Ranking);
		airPollutionRankingTitleView = (TextView) findViewById(R.id.air_pollution_Ranking_title);
		airPollutionTitleView = (TextView) findViewById(R.id.air_pollution_title);
		lifeIndexView = (HomepageLifeIndexViewVersion2) findViewById(R.id.life_index_view);
		lifeIndexLayout = (LinearLayout) findViewById(R.id.life_index_ll);
		forecastTrendView = (WeatherforcastIndexTrendView) findViewById(R.id.weather_trend_view_new);
		airPollutionTrendView = (AirPollutionIndexTrendView) findViewById(R.id.AirPollution_trend_view);

		// Clicking the weather data area opens the city selector under request 1000.
		findViewById(R.id.weather_data_xml).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openCitySelector();
					}
				});
	}

	/**
	 * Requires the publish time to hold a date and a time separated by a space, since both halves
	 * are read; when isYesterday accepts the date half, the time is prefixed with "昨天".
	 */
	private void showWeather(DayAlmanac almanac, DayRecordSet record) {
		if (almanac == null || !almanac.isValid()) {
			hideWeatherViews();
			return;
		}
		showWeatherViews();

		cityNameView.setText(almanac.getCityName());

		String[] timePair = almanac.getPublishTime().split(" ");
		dateView.setText(timePair[0]);

		if (DateUtils.isYesterday(timePair[0])) {
			publishedTimeView.setText("昨天" + timePair[1] + "发布");
		} else {
			publishedTimeView.setText(timePair[1] + "发布");
		}

		// -274 marks a failed lookup, and the view then shows empty text instead of a number.
		int temp = -274;
		try {
			temp = (int) almanac.getTemperature(record);
		} catch (Exception e) {
			e.printStackTrace();
		}
		temperatureView.setText(temp == -274 ? "" : temp + "");

		// 49 is the fallback when the lookup throws; for codes 48 and 49 the description is not
		// set, so the view keeps its previous text.
		int weatherCode = 49;
		try {
			weatherCode = almanac.getWeatherCode(record);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String bgName = WeatherIcons.getBackgroundName(weatherCode, getResources());
		Bitmap bg = loadBackground(bgName);
		backgroundView.setImageBitmap(bg);

		if (weatherCode != 48 && weatherCode != 49) {
			weatherTextView.setText(WeatherIcons.getWeatherDesc(weatherCode, this.getResources()));
		}

		int iconId = WeatherIcons.getIconResId(weatherCode, 1, this.getResources());
		weatherIconView.setImageResource(iconId);

		int humValue = almanac.getHumidity();
		// 101 means no humidity value is available
		if (101 == humValue) {
			humidityView.setVisibility(View.GONE);
			humidityPercentView.setVisibility(View.GONE);
		} else {
			humidityView.setVisibility(View.VISIBLE);
			humidityPercentView.setVisibility(View.VISIBLE);
			humidityPercentView.setText(humValue + "%");

		}
		windPowerView.setText(almanac.getWindText(record));

		// A timeline with fewer than six days hides the trend and humidity and asks the user to
		// check the system time or network; otherwise its first six days are copied into forecasts
		// and drawn with the eight-slot high and low arrays.
		ForecastTimeline tl = new ForecastTimeline(almanac, record);
		DayRecord[] days = tl.getAllDays();
		if (!Arrays.equals(forecasts, days)) {
			if (days.length < 6) {
				forecastTrendView.setVisibility(View.INVISIBLE);
				humidityView.setVisibility(View.GONE);
				humidityPercentView.setVisibility(View.GONE);

				Toast.makeText(this, "请检查系统时间或网络连接", Toast.LENGTH_LONG)
						.show();
			} else {
				System.arraycopy(days, 0, forecasts, 0, 6);
				int[] maxValues = getHighTemperatures(tl);
				int[] minValues = getLowTemperatures(tl);

				forecastTrendView.setTrendData(maxValues, minValues, forecasts);
			}
		}
	}

	private void showWeatherViews() {
		liveWeatherLayout.setVisibility(View.VISIBLE);
		dateView.setVisibility(View.VISIBLE);
		publishedTimeView.setVisibility(View.VISIBLE);
		temperatureUnitIcon.setVisibility(View.VISIBLE);
		weatherIconView.setVisibility(View.VISIBLE);
		humidityView.setVisibility(View.VISIBLE);
		separateLineView.setVisibility(View.VISIBLE);
		lifeIndexView.setVisibility(View.VISIBLE);
		lifeIndexLayout.setVisibility(View.VISIBLE);
		forecastTrendView.setVisibility(View.VISIBLE);
	}

	/**
	 * Both trend arrays have eight slots, from the day before yesterday on; days missing from the
	 * timeline are EMPTY records.
	 */
	private int[] getLowTemperatures(ForecastTimeline tl) {
        DayRecord[] days = tl.getDayRange(8, -2);

		int[] temps = new int[8];

        for (int i = 0; i < days.length; i++) {
            temps[i] = days[i].getLow();
        }
		return temps;
	}

    /**
     * Uses the same eight-day window as getLowTemperatures, but reads the highs.
     */
    private int[] getHighTemperatures(ForecastTimeline tl) {
        DayRecord[] days = tl.getDayRange(8, -2);

		int[] temps = new int[8];

        for (int i = 0; i < days.length; i++) {
            temps[i] = days[i].getHigh();
        }
		return temps;
	}

	/**
	 * index is the live value from the -4100 message, or -1. With three history items a, b, c, the
	 * slots become [0, c, b, a, 0, 0, 0, 0].
	 */
	private void showAirPollution(HomepageRspData data, int index) {
		ArrayList<HomepageCityInfosData> cityInfos = data.getCityInfos();
		if (cityInfos == null || cityInfos.size() == 0) {
			airPollutionLayout.setVisibility(View.INVISIBLE);
			return;
		}
		airPollutionLayout.setVisibility(View.VISIBLE);
		HomepageCityInfosData data2 = cityInfos.get(0);
		AirPiMoreInfoData airPiData = data2.getAirPiMoreInfoData();
		if (airPiData == null) {
			airPollutionLayout.setVisibility(View.INVISIBLE);
			return;
		}
		airPollutionLayout.setVisibility(View.VISIBLE);
		int rankIndex = airPiData.getRank();
		int totalCount = airPiData.getRankCityCount();
		ArrayList<ValueItem> items = airPiData.getItems();
		int[] indexValues = new int[8];
		// items are stored newest first; fill the trend from index 1 onwards in reverse order
		for (int i = 0; i < items.size(); i++) {
			ValueItem item = items.get(items.size() - i - 1);
			indexValues[i + 1] = item.getValue();
		}

		// A known live value overrides the last slot: a live 90 against a slot value of 80 sets
		// slot 7 to 90, while -1 leaves the history untouched.
		if (indexValues[7] != index && index != -1) {
			indexValues[7] = index;
		}
		airPollutionTrendView.setAirPollutionIndexValues(indexValues);

		airPollutionLayout.setVisibility(View.VISIBLE);
		// A positive rank is shown as the formatted resource text followed by the total, with bold
		// and 1.2× size up to the first "/". The formatted text must contain "/": if it read "12/"
		// with a total of 300, the view shows "12/300" with "12" emphasised.
		if (rankIndex > 0) {
			airPollutionRankingView.setVisibility(View.VISIBLE);
			findViewById(R.id.air_pollution_Ranking_title).setVisibility(
					View.VISIBLE);
			String rnakIndex = this.getResources().getString(
					R.string.rank_in_count_order, rankIndex);
			SpannableString rankText = new SpannableString(rnakIndex
					+ totalCount);
			rankText.setSpan(new StyleSpan(Typeface.BOLD), 0,
					rnakIndex.indexOf("/"), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			rankText.setSpan(new RelativeSizeSpan(1.2f), 0,
					rnakIndex.indexOf("/"), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			airPollutionRankingView.setText(rankText);
			airPollutionRankingTitleView.setText("全国排名");
		} else {
			airPollutionRankingView.setVisibility(View.GONE);
			findViewById(R.id.air_pollution_Ranking_title).setVisibility(
					View.GONE);
		}

	}

	/**
	 * Reads the asset bgName + ".jpg" and returns null when opening or reading it throws an
	 * IOException.
	 */
	private Bitmap loadBackground(String bgName) {
		Resources res = this.getResources();
		AssetManager am = res.getAssets();

		Bitmap bm = null;

		try {
			InputStream is = am.open(bgName + ".jpg");
			bm = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bm;
	}

	/**
	 * Gives other components the same handler so they can post the message codes handled above.
	 */
	public Handler getHandler() {
		return this.messageHandler;
	}

	/**
	 * Returns true only when both the almanac and the record are non-null. In that case the
	 * weather is drawn and stored on the application, the locate icon shows only if this city
	 * equals the auto-located code, and requestResponse is called for the city. Otherwise the
	 * overlay is hidden and a failure toast is shown.
	 */
	private boolean applyWeatherData(DayAlmanac almanac, DayRecordSet record) {
		boolean ok = false;
		if (almanac != null && record != null) {
			showWeather(almanac, record);

			TQTApp app = (TQTApp) getApplication();
			app.setAlmanac(almanac);
			app.setDayRecords(record);

			cityCode = almanac.getCityCode();
			String autoLocateCitycode = PreferenceManager.getDefaultSharedPreferences(this).getString("auto_locate_citycode", "");
			if (TextUtils.isEmpty(cityCode) || !cityCode.equals(autoLocateCitycode)) {
				locateIconView.setVisibility(View.GONE);
			} else {
				locateIconView.setVisibility(View.VISIBLE);
			}
			List<String> citycodes = new ArrayList<String>();
			citycodes.add(cityCode);
			weatherPresenter.requestResponse(cityCode);

			ok = true;
		} else {
			loadingLayout.setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), R.string.add_city_fail, Toast.LENGTH_LONG).show();
		}
		return ok;
	}

	/**
	 * Only while the screen is on, the TTS service is asked to speak for cityCode; the service is
	 * kept so that a later city change and onDestroy can call notifyPlayFinished on it.
	 */
	private void updateWidgetIfScreenOn() {
		PowerManager powerMgr = (PowerManager) getSystemService(POWER_SERVICE);
		if (powerMgr.isScreenOn()) {
			Bundle args = new Bundle();
			args.putString("citycode", cityCode);

			ttsService = (TtsService) TtsManagerFactory
					.getInstance(TQTApp.getAppContext());
			ttsService.requestSpeech(args, null);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// While the overlay is visible, back only hides it. Any text other than the loading
			// text means a download is in progress, so the cancel flag is set. The method returns
			// before super, so the activity stays.
			if (loadingLayout.getVisibility() != View.GONE) {
				if (!"正在加载数据，请稍等".equals((String) loadingTextView.getText())) {
					MainActivity.downloadCancelled = true;
					Toast.makeText(getApplicationContext(), "已停止下载更新包", Toast.LENGTH_SHORT).show();
				}
				loadingLayout.setVisibility(View.GONE);
				return false;
			}

			// The first press makes the count 1 and shows the exit hint; the second makes it 2,
			// resets it to 0 and falls through to super.
			backPressCount++;
			if (backPressCount % 2 != 0) {
				Toast.makeText(getApplicationContext(), "再按一次退出天气通", Toast.LENGTH_SHORT).show();
				return false;
			}
			backPressCount %= 2;
			break;

		// Without a network, the center and menu keys only show a toast. With one, they open the
		// city selector only when no overlay is visible, and then pass the key on to super.
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_MENU:
			if (!NetworkUtils.isNetworkAvailable(this)) {
				loadingLayout.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), R.string.no_net, Toast.LENGTH_LONG).show();
				return false;
			}

			if (loadingLayout.getVisibility() == View.GONE) {
				openCitySelector();
			}
			break;
		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// City selector result: with a network, a result code of 0 and data present, a non-empty
		// code is saved as "locate_citycode". requestData is called even when the code is empty,
		// and a TTS service that has already been created is told that playback is finished.
		case 1000:
			if (!NetworkUtils.isNetworkAvailable(MainActivity.this)) {
				Toast.makeText(getApplicationContext(), R.string.no_net,
						Toast.LENGTH_LONG).show();
				return;
			}
			if (0 == resultCode && data != null) {
				String citycode = data.getStringExtra("cityCode");
				if (!TextUtils.isEmpty(citycode)) {
					PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putString("locate_citycode", citycode).commit();
				}
				weatherPresenter.requestData(citycode);
				loadingLayout.setVisibility(View.VISIBLE);
				loadingTextView.setText("正在加载数据，请稍等");
				if (ttsService != null) {
					ttsService.notifyPlayFinished();
				}
			}
			break;
		case 32974:
			// The result is handed to the SSO handler created in onCreate, and any exception it
			// throws is logged at debug level.
			if (weiboSsoLogin != null) {
				try {
					weiboSsoLogin.authorizeCallBack(requestCode, resultCode,
							data);
				} catch (Exception e) {
					LogServiceProvider.getInstance(TQTApp.getAppContext()).recordEvent("MainActivity", ("onActivityResult" + e.getMessage()), Log.DEBUG);
				}
			}
			break;
		case 1001:
			// Locate screen result: null data is treated as cancelled (-4602), and an "AUTOLOCATE"
			// extra wins over the result code (-4600). Otherwise -1 maps to -4601 and 0 to -4602.
			// Any other code sends a message with what 0, which the handler's default case
			// ignores.
			Message message = Message.obtain();
			if (null == data) {
				message.obj = null;
				message.what = -4602;
				messageHandler.sendMessage(message);
				return;
			}
			Intent intent = (Intent) data.clone();
			String intentContent = intent.getStringExtra("AUTOLOCATE");
			if (!TextUtils.isEmpty(intentContent)) {
				message.obj = intentContent;
				message.what = -4600;
			} else if (-1 == resultCode) {
				message.obj = null;
				message.what = -4601;
			} else if (0 == resultCode) {
				message.obj = null;
				message.what = -4602;
			}
			messageHandler.sendMessage(message);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (networkReceiver != null) {
			unregisterReceiver(networkReceiver);
		}

		if (weatherRefreshReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(weatherRefreshReceiver);
		}

		if (ttsService != null) {
			ttsService.notifyPlayFinished();
		}
	}

	/**
	 * Its result returns to onActivityResult under request 1000.
	 */
	private void openCitySelector() {
		Intent intent = new Intent(this, CitySelector.class);
		startActivityForResult(intent, 1000);
	}

	/**
	 * An inner class so it can reach messageHandler and loadingLayout. Only an available network
	 * while the screen is on posts message 4000, delayed by 500 ms; any other state shows a toast
	 * and hides the overlay.
	 */
	class NetworkChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectionManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
			PowerManager powerMgr = (PowerManager) getSystemService(POWER_SERVICE);

			if (networkInfo != null && networkInfo.isAvailable() && powerMgr.isScreenOn()) {
				messageHandler.sendEmptyMessageDelayed(4000, 500);
			} else {
				Toast.makeText(context, R.string.no_net, Toast.LENGTH_SHORT).show();
				loadingLayout.setVisibility(View.GONE);
			}
		}
	}
}
