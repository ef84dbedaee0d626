/*
 * Fetches the current BLE version record in the background and, unlike the sibling tasks, never
 * reports plain failure. A null result, whether from an offline device or from HttpManager, is
 * replaced by a locally built default record. That record is delivered through
 * onDataReceivedAndDefaultData, so on the fallback path the ReturnBean's object is never null.
 */
package com.jalrevik.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.jalrevik.bean.BleVersionMsgBean;
import com.jalrevik.bean.ReturnBean;
import com.jalrevik.http.HttpManager;
import com.jalrevik.utils.NetworkUtil;

/**
 * 网络请求Ble当前版本
 */
public class GetBleCurrentVersionTask extends AsyncTask<Void,Void, ReturnBean<BleVersionMsgBean>>{
    private Context context;
    private static final String TAG = "Network";

    public AsyncResponse<ReturnBean<BleVersionMsgBean>> asyncResponse = null;

    public GetBleCurrentVersionTask(Context context) {
        this.context = context;
    }

    public void setAsyncResponse(AsyncResponse<ReturnBean<BleVersionMsgBean>> asyncResponse) {
        this.asyncResponse = asyncResponse;
    }

    @Override
    protected ReturnBean<BleVersionMsgBean> doInBackground(Void... params) {
        ReturnBean<BleVersionMsgBean> data = null;
        // No log is written when offline; the null result alone sends onPostExecute down the
        // default path.
        if (NetworkUtil.isNetworkConnected(context)){
            data =HttpManager.getCurrentProgram();
        }
        return data;
    }

    @Override
    protected void onPostExecute(ReturnBean<BleVersionMsgBean> result) {
        if (result != null){
            asyncResponse.onDataReceivedSuccess(result);
        }else {
            BleVersionMsgBean defaultMsg = getDefaultMsg();
            ReturnBean<BleVersionMsgBean> returnBean = new ReturnBean<BleVersionMsgBean>();
            returnBean.setObject(defaultMsg);
            asyncResponse.onDataReceivedAndDefaultData(returnBean);
        }
    }

    /**
     * Builds the fallback record with fixed version and calibration strings; only these four
     * setters are called on it.
     */
    private BleVersionMsgBean getDefaultMsg() {
        BleVersionMsgBean tmp = new BleVersionMsgBean();
        tmp.setDeviceCversionB1("B1.00");
        tmp.setPefCalibration("0.0");
        tmp.setFvcCalibration("0.02");
        tmp.setFev1Calibration("0.09");
        return tmp;//传递默认数值
    }
}
