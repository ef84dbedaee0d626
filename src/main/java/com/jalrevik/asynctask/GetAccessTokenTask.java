/*
 * Fetches an access token off the UI thread. doInBackground passes its first two string arguments
 * to HttpManager.getBaseMsg when the network is up. onPostExecute hands the result to the
 * AsyncResponse set by setAsyncResponse, choosing success or failure by whether the result is
 * null.
 */
package com.jalrevik.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.jalrevik.bean.BaseMsgBean;
import com.jalrevik.bean.ReturnBean;
import com.jalrevik.http.HttpManager;
import com.jalrevik.utils.BreathHomeLog;
import com.jalrevik.utils.NetworkUtil;

/**
 * 网络请求AccessToken
 */
public class GetAccessTokenTask extends AsyncTask<String,Void, ReturnBean<BaseMsgBean>>{
    private Context context;
    private static final String TAG = "Network";

    /**
     * Must be set before execute, because onPostExecute calls it without a null check.
     */
    public AsyncResponse<ReturnBean<BaseMsgBean>> asyncResponse = null;

    public GetAccessTokenTask(Context context) {
        this.context = context;
    }

    public void setAsyncResponse(AsyncResponse<ReturnBean<BaseMsgBean>> asyncResponse) {
        this.asyncResponse = asyncResponse;
    }

    @Override
    protected ReturnBean<BaseMsgBean> doInBackground(String... params) {
        ReturnBean<BaseMsgBean> data = null;
        if (NetworkUtil.isNetworkConnected(context)){
            data = HttpManager.getBaseMsg(params[0],params[1]);
        }else{
            // When offline, data stays null, so the failure callback fires in onPostExecute.
            BreathHomeLog.d(TAG, "Error Code:40101   Network is disconnected");
        }
        return data;
    }

    @Override
    protected void onPostExecute(ReturnBean<BaseMsgBean> result) {
        if (result != null){
            asyncResponse.onDataReceivedSuccess(result);
        }else {
            asyncResponse.onDataReceivedFailed();
        }
    }
}
