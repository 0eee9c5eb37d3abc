/*
 * Sends city-code requests to a TtsResultListener service and turns each callback into a Message
 * posted on the supplied Handler, so results reach the handler's looper thread. Each request
 * method passes one of the listener fields, and each listener posts its own pair of negative
 * codes, a success code and the error code after it. Success messages carry the results as obj,
 * while error messages carry only the city code, so the exception is dropped.
 */
package com.weibo.tqt.b.g.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.weibo.tqt.almanac.DayAlmanac;
import com.weibo.tqt.almanac.DayRecordSet;
import com.weibo.tqt.almanac.WeatherResult;
import com.weibo.tqt.b.g.listener.DataListener;
import com.weibo.tqt.b.g.listener.RecordListener;
import com.weibo.tqt.b.g.listener.ResponseListener;
import com.weibo.tqt.b.g.listener.TextListener;
import com.weibo.tqt.cache2.TtsEngineFactory;
import com.weibo.tqt.cache2.TtsResultListener;
import com.weibo.tqt.concurrent.ContextHandlerBase;

public class DispatchTask extends ContextHandlerBase{

    // Each listener forwards its callbacks to the handler as messages with its own codes.
    private DataListener dataListener = new DataListener() {
        @Override
        public void onData(DayAlmanac dayAlmanac, DayRecordSet dayRecordSet) {
            // The receiver must unpack obj as Object[]{DayAlmanac, DayRecordSet} in this order.
            Message msg = getHandler().obtainMessage(-4000,new Object[]{dayAlmanac,dayRecordSet});
            getHandler().sendMessage(msg);
        }

        @Override
        public void onError(Exception ex, String cityCode) {
            Message msg = getHandler().obtainMessage(-4001,cityCode);
            getHandler().sendMessage(msg);
        }
    };


    private ResponseListener responseListener = new ResponseListener() {
        @Override
        public void onResponse(WeatherResult result) {
            Message msg = getHandler().obtainMessage(-4100,result);
            getHandler().sendMessage(msg);
        }

        @Override
        public void onError(Exception ex,String cityCode) {
            Message msg = getHandler().obtainMessage(-4101,cityCode);
            getHandler().sendMessage(msg);
        }
    };
    /**
     * listListener and recordListener share the RecordListener type, so only their codes,
     * -4200/-4201 and -4202/-4203, tell their messages apart.
     */
    private RecordListener listListener = new RecordListener() {
        @Override
        public void onData(DayAlmanac dayAlmanac, DayRecordSet dayRecordSet) {
            Message msg = getHandler().obtainMessage(-4200,new Object[]{dayAlmanac,dayRecordSet});
            getHandler().sendMessage(msg);
        }

        @Override
        public void onError(Exception ex, String cityCode) {
            Message msg = getHandler().obtainMessage(-4201,cityCode);
            getHandler().sendMessage(msg);
        }
    };
    private RecordListener recordListener = new RecordListener() {
        @Override
        public void onData(DayAlmanac dayAlmanac, DayRecordSet dayRecordSet) {
            Message msg = getHandler().obtainMessage(-4202,new Object[]{dayAlmanac,dayRecordSet});
            getHandler().sendMessage(msg);
        }

        @Override
        public void onError(Exception ex, String cityCode) {
            Message msg = getHandler().obtainMessage(-4203,cityCode);
            getHandler().sendMessage(msg);
        }
    };
    private TextListener textListener = new TextListener() {
        @Override
        public void onResponse(WeatherResult result, String cityCode) {
            // Code -4300 carries Object[]{WeatherResult, cityCode}.
            Message msg = getHandler().obtainMessage(-4300,new Object[]{result,cityCode});
            getHandler().sendMessage(msg);
        }

        @Override
        public void onError(Exception ex, String cityCode) {
            Message msg = getHandler().obtainMessage(-4301,cityCode);
            getHandler().sendMessage(msg);
        }
    };

    /**
     * Null when the factory returns null; each request method then returns false without sending
     * anything.
     */
    private TtsResultListener service;
    public DispatchTask(Context context, Handler handler) {
        super(context, handler);
        // The factory's instance is cast to TtsResultListener, so any other type throws
        // ClassCastException here.
        service = (TtsResultListener) TtsEngineFactory.getInstance(context);
    }

    /**
     * Returns what service.request reports, or false with no service; results come through
     * dataListener as -4000 or -4001.
     */
    public boolean requestData(String cityCode){
        boolean result = false;
        if(service != null) result = service.request(dataListener,cityCode);
        return result;
    }

    /**
     * Same pattern with responseListener: -4100 carries the WeatherResult, -4101 the city code.
     */
    public boolean requestResponse(String cityCode){
        boolean result = false;
        if(service != null) result = service.request(responseListener,cityCode);
        return result;
    }

    /**
     * Uses listListener, answered as -4200 or -4201.
     */
    public boolean requestList(String cityCode){
        boolean result = false;
        if(service != null) result = service.request(listListener,cityCode);
        return result;
    }

    /**
     * Uses recordListener, answered as -4202 or -4203.
     */
    public boolean requestRecord(String cityCode){
        boolean result = false;
        if(service != null) result = service.request(recordListener,cityCode);
        return result;
    }

}
