/*
 * Gets the update program string in one background request, passing the BLE version and access
 * token (the first two arguments) to HttpManager.getUpdateProgram. onPostExecute reports success
 * with the whole ReturnBean, or failure when the result is null, including when the device is
 * offline.
 */
package com.jalrevik.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.jalrevik.bean.ReturnBean;
import com.jalrevik.http.HttpManager;
import com.jalrevik.utils.BreathHomeLog;
import com.jalrevik.utils.NetworkUtil;

/**
 * 网络请求BleUpdateProgram
 */
public class GetBleUpdateProgramTask extends AsyncTask<String,Void, ReturnBean<String>>{
    private Context context;
    private static final String TAG = "Network";

    /**
     * Must be assigned before the task finishes; onPostExecute dereferences it directly.
     */
    public AsyncResponse<ReturnBean<String>> asyncResponse = null;

    public GetBleUpdateProgramTask(Context context) {
        this.context = context;
    }

    public void setAsyncResponse(AsyncResponse<ReturnBean<String>> asyncResponse) {
        this.asyncResponse = asyncResponse;
    }

    @Override
    protected ReturnBean<String> doInBackground(String... params) {
        ReturnBean<String> data = null;
        if (NetworkUtil.isNetworkConnected(context)){
            data = HttpManager.getUpdateProgram(params[0], params[1]);
        }else{
            BreathHomeLog.d(TAG, "Error Code:40101   Network is disconnected");
        }
        return data;
    }

    @Override
    protected void onPostExecute(ReturnBean<String> data) {
        if (data != null){
            asyncResponse.onDataReceivedSuccess(data);
        }else {
            asyncResponse.onDataReceivedFailed();
        }
    }
}
