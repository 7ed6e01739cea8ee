/*
 * Base AsyncTask for running an AbstractRequest: subclasses perform the request in doInBackground
 * and return the same request object. On the UI thread, the result goes to callback.onGetResult
 * unless the task was cancelled. A progress update whose first value is negative makes the
 * callback's onCancel run.
 */
package com.drabera.mobile.android.frameworks.service.net;

import android.content.Context;
import android.os.AsyncTask;

import com.drabera.mobile.android.frameworks.service.AbstractCallBack;

/**
 * 异步网络请求封装
 * 
 * @Discription:BaseAsyncTask
 * @Name : com.drabera.mobile.android.frameworks.service.net.BaseAsyncTask.java
 */
public abstract class BaseAsyncTask extends AsyncTask<AbstractRequest, Object, AbstractRequest> {

  protected AbstractCallBack.OnUICallback callback;

  protected Context context;

  public BaseAsyncTask(Context context, final AbstractCallBack.OnUICallback callback) {
    this.callback = callback;
    this.context = context;
  }

  @Override
  protected void onPostExecute(AbstractRequest result) {
    // After cancel(), AsyncTask calls onCancelled instead of this method, so onGetResult never
    // sees a cancelled request.
    if (!isCancelled()) {
      if (callback != null) {
        callback.onGetResult(result);
      }
    }
  }

  @Override
  protected void onProgressUpdate(Object... values) {
    // The first progress value must be an Integer, otherwise this cast throws. Any error object
    // passed after it is not read here.
    if ((Integer) values[0] < 0) {
      if (callback != null) {
        callback.onCancel();
      }
    }
  }

}
