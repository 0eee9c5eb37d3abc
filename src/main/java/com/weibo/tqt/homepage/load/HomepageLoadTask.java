/*
 * Reads the stored homepage data for a list of city codes on a worker thread and hands it to one
 * or two callbacks. The constructor only keeps its inputs. run() loads through
 * CityDataStore.loadAll, then calls the primary callback and after it the secondary one, but only
 * while isRunning() is true and the primary callback is set.
 */
package com.weibo.tqt.homepage.load;

import android.content.Context;

import com.weibo.tqt.concurrent.StoppableThread;
import com.weibo.tqt.core.homepage.callback.ListCallback;
import com.weibo.tqt.db.CityDataStore;
import com.weibo.tqt.model.HomepageRspData;

import java.util.ArrayList;

public class HomepageLoadTask extends StoppableThread {
	private ArrayList<String> cityCodes = null;
	private ListCallback callback;
	private ListCallback secondCallback;
	private Context context;

	public HomepageLoadTask(ListCallback pCallback, Context pContext,
			ArrayList<String> pCityCodes, ListCallback pSecondCallback) {
		this.callback = pCallback;
		this.context = pContext;
		this.cityCodes = pCityCodes;
		this.secondCallback = pSecondCallback;
		setName("LoadHomepageTask");
	}

	public void run() {
		// A missing context or a null or empty code list goes to onError with the codes as given,
		// which may be null, and no load is attempted.
		if ((this.context == null) || (this.cityCodes == null)
				|| (this.cityCodes.size() == 0)) {
			if ((this.callback != null) && (isRunning())) {
				this.callback.onError(null, this.cityCodes);
			}

		} else if (isRunning()) {
			HomepageRspData firstList = CityDataStore.loadAll(
					this.context, this.cityCodes);
			if ((isRunning()) && (this.callback != null) && (isRunning())) {
				this.callback.onSuccess(firstList);

				// The secondary callback gets the same object right after the primary one and is
				// never called when the primary is null.
				if (this.secondCallback != null)
					this.secondCallback.onSuccess(firstList);
			}
		}
	}
}
