/*
 * Plays a spoken forecast over optional background music. The constructor picks the first ready
 * voice builder and prepares it. play() works out from the forecast's publish, expiry and sunset
 * times whether the forecast date is in its day part. It hands the two forecast days and that flag
 * to the builder, then starts tts_music.mp3 (if present) and tts_forecast.mp3 from the app files
 * directory on two MediaPlayers at once and broadcasts a playing intent. Both players are shared
 * fields: focus changes pause, duck or resume them together, and the forecast player's completion
 * or stop() ends them, clears both fields and broadcasts finished.
 */
package com.weibo.tqt.service.tts;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.weibo.tqt.almanac.DayAlmanac;
import com.weibo.tqt.almanac.DayRecord;
import com.weibo.tqt.almanac.DayRecordSet;
import com.weibo.tqt.almanac.ForecastTimeline;
import com.weibo.tqt.util.TimeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;
import java.util.TimeZone;

public class TtsPlayer implements AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnCompletionListener {

	private Context context;
	private MediaPlayer musicPlayer = null;
	private MediaPlayer forecastPlayer = null;
	private String ttsType;
	private Long alarmTime;
	/**
	 * Set only in the constructor; stays null when no builder is ready, and play() then returns at
	 * once.
	 */
	private VoiceBuilder source;
	
	public TtsPlayer(Context context, File cacheDir) {
		this.context = context;
		// Order matters: the loop keeps the first builder whose isReady() is true, so CitReader
		// wins over OfflineVoicePack when both are ready.
		VoiceBuilder[] builders = {
				new CitReader(cacheDir, context),
				new OfflineVoicePack(cacheDir, context) }; // 查找可用语音包
		for (VoiceBuilder b : builders) {
			if (b.isReady()) {
				source = b;
				source.prepare();
				break;
			}
		}
	}

	/**
	 * Must be set before play(), which calls ttsType.equals; "auto_tts" selects the alarm stream
	 * and the auto-playing broadcast.
	 */
	public void setTtsType(String ttsType) {
		this.ttsType = ttsType;
	}
	
	public void play(DayAlmanac local, DayRecordSet records, String citycode) {
		if (source == null || (forecastPlayer != null && forecastPlayer.isPlaying())) return;
		forecastPlayer = new MediaPlayer();
		// Only the forecast player gets this listener, so onCompletion fires when the spoken
		// forecast ends.
		forecastPlayer.setOnCompletionListener(this);
		if (musicPlayer != null && musicPlayer.isPlaying()) return;
		musicPlayer = new MediaPlayer();
		// Missing almanac, records or an empty forecast array ends play() before anything is
		// written or played.
		if (local == null || records == null || local.forecasts == null || local.forecasts.length <= 0) return;
		// The two returned days feed writeAudio; an EMPTY first day is passed on as null.
		DayRecord[] d = new ForecastTimeline(local, records).getDays(2);
		
		//解析本地天气的时间
		long now = System.currentTimeMillis();
		// Negating the zone offset shifts now to UTC wall-clock: at UTC+8 the offset is 28,800,000
		// ms, so nowLocal is 8 hours earlier than now.
		long nowOffset = -TimeZone.getDefault().getOffset(now);
		long nowLocal = now + nowOffset;
		String endTime = local.getGmtTime(); // 全天气预报数据的有效期
		String beginTime = local.getPublishTime(); // 全天气预报数据的起始时间
		int[] endTimeData = TimeUtils.parseFields(endTime);
		int[] beginTimeData = TimeUtils.parseFields(beginTime);
		// Clamped so the Calendar.set calls below never receive -1.
		clampUnknownToZero(endTimeData);
		clampUnknownToZero(beginTimeData);
		
		Calendar cale = Calendar.getInstance();
		cale.setTimeInMillis(now);
		// Field indices used here are year, month, day, hour, minute, second; the month is 1-based
		// in the data, hence the -1 for Calendar's 0-based months.
		cale.set(endTimeData[0], endTimeData[1] - 1,
				endTimeData[2], endTimeData[3],
				endTimeData[4], endTimeData[5]);
		cale.set(Calendar.MILLISECOND, 0);
		long endTimeMs = cale.getTimeInMillis(); // 有效期结束时间
		
		cale.setTimeInMillis(now);
		cale.set(beginTimeData[0], beginTimeData[1] - 1,
				beginTimeData[2], beginTimeData[3],
				beginTimeData[4], beginTimeData[5]);
		cale.set(Calendar.MILLISECOND, 0);
		long beginTimeMs = cale.getTimeInMillis();
		// Publish at 08:00 and expiry at 20:00 on the same day give -43,200,000, so nowTime lands
		// 12 hours before nowLocal.
		long diffTimeMs = beginTimeMs - endTimeMs;
		long endTimeLocalMs = endTimeMs - nowOffset;
		TimeUtils.formatDateTime(endTimeLocalMs); // 本地天气预报数据有效期结束时间
		long nowTime = nowLocal + diffTimeMs;
		TimeUtils.formatDateTime(now);
		TimeUtils.formatDateTime(nowLocal);
		// This date string is parsed again below to get the year, month and day for sunrise,
		// sunset and the day bounds.
		String date = TimeUtils.formatDateTime(nowTime); // 执行TTS的那一天
		String sunriseTime = local.getSunrise(); //今日天气中获取日出时间
		String sunsetTime = local.getSunset(); // 日落时间
		int[] sunriseTimeData = TimeUtils.parseFields(sunriseTime);
		int[] sunsetTimeData = TimeUtils.parseFields(sunsetTime);
		clampUnknownToZero(sunriseTimeData);
		clampUnknownToZero(sunsetTimeData);
		int[] dateData = TimeUtils.parseFields(date);
		
		cale.setTimeInMillis(nowTime);
		// Only the hour and minute of the sunrise/sunset fields are used, placed on nowTime's date
		// with seconds forced to 0.
		cale.set(dateData[0], dateData[1] - 1, dateData[2],
				sunriseTimeData[3], sunriseTimeData[4], 0);
		cale.set(Calendar.MILLISECOND, 0);
		long sunriseMs = cale.getTimeInMillis();
		cale.setTimeInMillis(nowTime);
		cale.set(dateData[0], dateData[1] - 1, dateData[2],
				sunsetTimeData[3], sunsetTimeData[4], 0);
		cale.set(Calendar.MILLISECOND, 0);
		long sunsetMs = cale.getTimeInMillis();
		
		cale.setTimeInMillis(nowTime);
		// Midnight and 23:59 on the same date bound that day.
		cale.set(dateData[0], dateData[1] - 1, dateData[2], 0, 0, 0);
		cale.set(Calendar.MILLISECOND, 0);
		long midnightMs = cale.getTimeInMillis();
		
		cale.setTimeInMillis(nowTime);
		cale.set(dateData[0], dateData[1] - 1, dateData[2], 23, 59, 0);
		cale.set(Calendar.MILLISECOND, 0);
		long endOfDayMs = cale.getTimeInMillis();
		
		TimeUtils.formatDateTime(sunriseMs);
		TimeUtils.formatDateTime(sunsetMs);
		TimeUtils.formatDateTime(midnightMs);
		TimeUtils.formatDateTime(endOfDayMs);
		
		// Day runs from midnight through sunset inclusive: with sunset 18:30, a nowTime of 21:00
		// gives false, while 05:00 gives true even before sunrise.
		boolean isDay = (nowTime >= midnightMs && nowTime <= sunsetMs) ? true : false;
		
		source.writeAudio(citycode, d[0] == DayRecord.EMPTY ? null : d[0], d[1], isDay);
		
		if (ttsType.equals("auto_tts")) {
			musicPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
			forecastPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
		} else {
			musicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			forecastPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		}
		try {
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// Focus is requested on the music stream even when auto_tts plays on the alarm stream;
			// without a grant the music file is not started.
			int result = am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				File music = new File(context.getFilesDir() + "/tts_music.mp3");
				if (music.exists()) {
					FileInputStream ins = new FileInputStream(music);
					musicPlayer.setDataSource(ins.getFD());
					musicPlayer.prepare();
			        musicPlayer.start();
				}
			}
		} catch (Exception e) {
			// A failure here only drops the music player; the forecast attempt below still runs.
			musicPlayer = null;
			e.printStackTrace();
		}
		try {
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			int result = am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				String strForecast = context.getFilesDir() + "/tts_forecast.mp3";
				File forecast = new File(strForecast);
				// Unlike the music file there is no exists() check; a missing file throws and is
				// handled by the catch below.
				FileInputStream ins = new FileInputStream(forecast);
				forecastPlayer.setDataSource(ins.getFD());
				forecastPlayer.prepare();
				forecastPlayer.start();
			}
		} catch (Exception e) {
			// After a failure the playing broadcast below is still sent.
			forecastPlayer = null;
			e.printStackTrace();
		}
		
		// The auto broadcast carries alarmTime; the manual one carries the city code.
		if (ttsType.equals("auto_tts")) {
			Intent intent = new Intent("sina.mobile.tianqitongtv.INTENT_BC_TTS_AUTO_PLAYING");
			intent.putExtra("tts_alarm_time", alarmTime);
			context.sendBroadcast(intent);
		} else {
			Intent intent = new Intent("sina.mobile.tianqitongtv.INTENT_BC_TTS_PLAYING");
			intent.putExtra("citycode", citycode);
			context.sendBroadcast(intent);
		}
	}
	
	// 未知的时间字段 (-1) 按 0 处理
	private static void clampUnknownToZero(int[] values) {
		for (int i = 0; i < values.length; ++i) {
			values[i] = (values[i] == -1 ? 0 : values[i]);
		}
	}
	
	public void stop() {
        try {
        	// Each player is stopped and released only if it reports playing; both fields are
        	// cleared and the finished broadcast is sent in every case, even when nothing was
        	// playing.
        	if (musicPlayer != null && musicPlayer.isPlaying()) {
        		musicPlayer.stop();
	        	musicPlayer.release();
	        }
        } catch (IllegalStateException e) {
        	e.printStackTrace();
        }
        try {
        	if (forecastPlayer != null && forecastPlayer.isPlaying()) {
        		forecastPlayer.stop();
	        	forecastPlayer.release();
	        }
        } catch (IllegalStateException e) {
        	e.printStackTrace();
        }
        musicPlayer = null;
        forecastPlayer = null;
        Intent intent = new Intent("sina.mobile.tianqitongtv.INTENT_BC_TTS_PLAYING_FINISHED");
        context.sendBroadcast(intent);
    }


	@Override
	public void onAudioFocusChange(int focusChange) {
		// Other focus values, including a permanent AUDIOFOCUS_LOSS, match no case and leave
		// playback unchanged.
		switch (focusChange) {
        case AudioManager.AUDIOFOCUS_GAIN:
            // 恢复播放
        	if (musicPlayer != null && !musicPlayer.isPlaying()) {
                musicPlayer.start();
                // Resetting to 1.0 also undoes the 0.1 ducking applied below.
                musicPlayer.setVolume(1.0f, 1.0f);
        	}
        	if (forecastPlayer != null && !forecastPlayer.isPlaying()) {
        		forecastPlayer.start();
        		forecastPlayer.setVolume(1.0f, 1.0f);
        	}
            break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
        	if (musicPlayer != null && musicPlayer.isPlaying()) {
                musicPlayer.pause();
        	}
        	if (forecastPlayer != null && forecastPlayer.isPlaying()) {
        		forecastPlayer.pause();
        	}
            // 短暂性丢失焦点,暂停播放。
            break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            // 短暂性丢失焦点并作降音处理
        	if (musicPlayer != null && musicPlayer.isPlaying())
        		musicPlayer.setVolume(0.1f, 0.1f);
        	if (forecastPlayer != null && forecastPlayer.isPlaying())
        		forecastPlayer.setVolume(0.1f, 0.1f);
            break;
        }
	}


	@Override
	public void onCompletion(MediaPlayer mp) {
		// mp is the forecast player, the only one with this listener, so the forecast's end also
		// stops the music if it is still playing.
		mp.release();
		if (musicPlayer != null && musicPlayer.isPlaying()) {
			musicPlayer.stop();
			musicPlayer.release();
		}
		forecastPlayer = null;
		musicPlayer = null;
		Intent i = new Intent("sina.mobile.tianqitongtv.INTENT_BC_TTS_PLAYING_FINISHED");
		context.sendBroadcast(i);
	}
}
