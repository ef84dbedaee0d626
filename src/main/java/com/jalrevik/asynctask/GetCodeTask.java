/*
 * Requests a code in the background by passing the first argument to HttpManager.getCodeMsg. Then,
 * on the UI thread, it reports the ReturnBean through the AsyncResponse success callback, or
 * failure when the result is null.
 */
package com.jalrevik.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.jalrevik.bean.CodeMsgBean;
import com.jalrevik.bean.ReturnBean;
import com.jalrevik.http.HttpManager;
import com.jalrevik.utils.BreathHomeLog;
import com.jalrevik.utils.NetworkUtil;

/**
 * 网络请求Code
 */
public class GetCodeTask extends AsyncTask<String,Void, ReturnBean<CodeMsgBean>>{
    private Context context;
    private static final String TAG = "Network";

    /**
     * Needs setAsyncResponse before execute, since onPostExecute calls it without checking for
     * null.
     */
    public AsyncResponse<ReturnBean<CodeMsgBean>> asyncResponse = null;

    public GetCodeTask(Context context) {
        this.context = context;
    }

    public void setAsyncResponse(AsyncResponse<ReturnBean<CodeMsgBean>> asyncResponse) {
        this.asyncResponse = asyncResponse;
    }

    @Override
    protected ReturnBean<CodeMsgBean> doInBackground(String... params) {
        ReturnBean<CodeMsgBean> data = null;
        if (NetworkUtil.isNetworkConnected(context)){
            data = HttpManager.getCodeMsg(params[0]);
        }else {
            // Only the offline case is logged; a null reply from HttpManager reaches the same
            // failure callback without a log line.
            BreathHomeLog.d(TAG, "Error Code:40101   Network is disconnected");
        }
        return data;
    }

    @Override
    protected void onPostExecute(ReturnBean<CodeMsgBean> data) {
        if (data != null){
            asyncResponse.onDataReceivedSuccess(data);
        }else {
            asyncResponse.onDataReceivedFailed();
        }
    }
}
