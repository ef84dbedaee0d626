/*
 * Takes a command code and a BLE version and, in the background, requests a code for that version
 * from HttpManager. Only the offline state is reported: getCode then calls onCodeReceivedFailed
 * from the worker thread. doInBackground returns null whatever the reply.
 */
package com.jalrevik.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.jalrevik.bean.CodeMsgBean;
import com.jalrevik.bean.ReturnBean;
import com.jalrevik.controller.BluetoothController;
import com.jalrevik.http.HttpManager;
import com.jalrevik.utils.BreathHomeLog;
import com.jalrevik.utils.NetworkUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求Code
 */
public class UpdateProgramImprovedTask extends AsyncTask<String,Void,Void>{
    private static final String TAG = "UpdateProgramImprovedTask";
    private Context mcontext;
    private BluetoothController mBluetoothController;
    private UpdateProgramTaskResponse mUpdateProgramTaskResponse;
    private String commandCode;//接收的发起升级请求的命令码
    private String bleVersion;
    private String accessToken;
    private String updateProgram;
    private ExecutorService singleExecutorService;

    public void setmUpdateProgramTaskResponse(UpdateProgramTaskResponse mUpdateProgramTaskResponse) {
        this.mUpdateProgramTaskResponse = mUpdateProgramTaskResponse;
    }

    public UpdateProgramImprovedTask(Context context, BluetoothController bluetoothController) {
        mcontext = context;
        mBluetoothController = bluetoothController;
        singleExecutorService = Executors.newSingleThreadExecutor();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(String... params) {
        // Argument order is fixed, with the command code first and the BLE version second;
        // bleVersion must be set before getCode reads it.
        commandCode = params[0];
        bleVersion = params[1];

        getCode();
        return null;
    }

    private ReturnBean<CodeMsgBean> getCode() {
        ReturnBean<CodeMsgBean> data = null;
        if (NetworkUtil.isNetworkConnected(mcontext)){
            data = HttpManager.getCodeMsg(bleVersion);
        }else{
            // A null reply from HttpManager while online does not reach this callback.
            mUpdateProgramTaskResponse.onCodeReceivedFailed();
            BreathHomeLog.e(TAG, "Error Code:40101   Network is disconnected");
        }
        return data;
    }


    /**
     * Must be set with setmUpdateProgramTaskResponse before execute whenever the device may be
     * offline, because getCode calls it directly.
     */
    public interface UpdateProgramTaskResponse{
        void onCodeReceivedFailed();
    }
}
