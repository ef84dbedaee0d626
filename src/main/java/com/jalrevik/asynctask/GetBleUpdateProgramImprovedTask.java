/*
 * Runs a three-step fetch in one background pass: request a code for the BLE version, trade that
 * code for an access token, then use the token to get the update program string. Each step checks
 * connectivity itself and returns null on failure, which stops the chain and reports through the
 * step's own callback on getUpdateProgramTaskResponse. All callbacks are invoked from
 * doInBackground, so they run on the worker thread, not the UI thread.
 */
package com.jalrevik.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.jalrevik.bean.BaseMsgBean;
import com.jalrevik.bean.CodeMsgBean;
import com.jalrevik.bean.ReturnBean;
import com.jalrevik.controller.BluetoothController;
import com.jalrevik.http.HttpManager;
import com.jalrevik.utils.BreathHomeLog;
import com.jalrevik.utils.NetworkUtil;

/**
 * 网络请求BleUpdateProgram
 */
public class GetBleUpdateProgramImprovedTask extends AsyncTask<String,Void, ReturnBean<String>>{
    private static final String TAG = "GetBleUpdateProgramImprovedTask";
    private Context mcontext;
    private String bleVersion;
    private getUpdateProgramTaskResponse mGetUpdateProgramTaskResponse;

    public void setmUpdateProgramTaskResponse(getUpdateProgramTaskResponse mUpdateProgramTaskResponse) {
        this.mGetUpdateProgramTaskResponse = mUpdateProgramTaskResponse;
    }

    public GetBleUpdateProgramImprovedTask(Context context, BluetoothController bluetoothController) {
        mcontext = context;
    }

    @Override
    protected ReturnBean<String> doInBackground(String... params) {
        // Stored in the field first, because getCode and getBaseMsg read bleVersion from the field
        // rather than taking it as an argument.
        bleVersion = params[0];

        ReturnBean<CodeMsgBean> codeMsg = getCode();
        if (codeMsg != null){
            ReturnBean<BaseMsgBean> baseMsg = getBaseMsg(codeMsg.getObject().getCode());
            if (baseMsg != null){
                ReturnBean<String> updateProgram = getUpdateProgram(bleVersion, baseMsg.getObject().getAccess_token());
                if (updateProgram != null){
                    // Success hands over only the inner string; the whole ReturnBean is still
                    // returned from doInBackground.
                    mGetUpdateProgramTaskResponse.onGetUpdateProgramSuccess(updateProgram.getObject());
                    return updateProgram;
                }else {
                    hintErrorCode(40003);
                    mGetUpdateProgramTaskResponse.onGetUpdateProgramFailed();
                }
            }else {
                hintErrorCode(40005);//非常重要的错误
                mGetUpdateProgramTaskResponse.onAccessTokenReceivedFailed();
            }
        }else {
            hintErrorCode(40004);//很重要的错误
            mGetUpdateProgramTaskResponse.onCodeReceivedFailed();
        }
        return null;
    }

    private ReturnBean<CodeMsgBean> getCode() {
        ReturnBean<CodeMsgBean> data = null;
        if (NetworkUtil.isNetworkConnected(mcontext)){
            data = HttpManager.getCodeMsg(bleVersion);
        }else{
            // When offline, this fires onNetworkFailed and then returns null, so doInBackground
            // also fires onCodeReceivedFailed: one disconnect yields two callbacks. getBaseMsg and
            // getUpdateProgram pair onNetworkFailed with their own failure callbacks the same way.
            mGetUpdateProgramTaskResponse.onNetworkFailed();
            BreathHomeLog.e(TAG, "Error Code:40101   Network is disconnected");
        }
        return data;
    }

    private ReturnBean<BaseMsgBean> getBaseMsg(String code) {
        ReturnBean<BaseMsgBean> data = null;
        if (NetworkUtil.isNetworkConnected(mcontext)){
            data = HttpManager.getBaseMsg(bleVersion, code);
        }else{
            mGetUpdateProgramTaskResponse.onNetworkFailed();
            BreathHomeLog.d(TAG, "Error Code:40101   Network is disconnected");
        }
        return data;
    }

    /**
     * The bleVersion parameter shadows the field; doInBackground passes the field value, so both
     * hold the same string.
     */
    private ReturnBean<String> getUpdateProgram(String bleVersion,String access_token) {
        ReturnBean<String> data = null;
        if (NetworkUtil.isNetworkConnected(mcontext)){
            data = HttpManager.getUpdateProgram(bleVersion,access_token);
        }else{
            mGetUpdateProgramTaskResponse.onNetworkFailed();
            BreathHomeLog.d(TAG, "Error Code:40101   Network is disconnected");
        }
        return data;
    }

    private void hintErrorCode(int errorCode) {
        BreathHomeLog.e(TAG, "Error Code:"+errorCode);
    }


    /**
     * Must be registered with setmUpdateProgramTaskResponse before execute, since every path
     * through doInBackground calls one of these methods.
     */
    public interface getUpdateProgramTaskResponse{
        void onNetworkFailed();

        void onCodeReceivedFailed();

        void onAccessTokenReceivedFailed();

        void onGetUpdateProgramSuccess(String updateProgram);

        void onGetUpdateProgramFailed();
    }
}
