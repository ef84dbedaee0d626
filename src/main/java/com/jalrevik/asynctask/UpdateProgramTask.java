/*
 * Writes an update program to the device over Bluetooth. BleUtils.sendUpdateProgramPiece_SDK turns
 * the three arguments into an array of packet strings. These are comma-joined and written in order
 * through the controller, with longer packets split into several writes and 10 ms pauses between
 * writes. Nothing is sent when the first argument is null.
 */
package com.jalrevik.asynctask;

import android.os.AsyncTask;

import com.jalrevik.controller.BluetoothController;
import com.jalrevik.utils.BleUtils;
import com.jalrevik.utils.BreathHomeLog;

/**
 * 后台蓝牙发送数据
 */
public class UpdateProgramTask extends AsyncTask<String,Void,Void>{
    private BluetoothController bluetoothController;

    public UpdateProgramTask(BluetoothController bluetoothController) {
        this.bluetoothController = bluetoothController;
    }

    @Override
    protected Void doInBackground(String... params) {
        if(params[0] !=null){
            String[] sendData = BleUtils.sendUpdateProgramPiece_SDK(params[0], params[1], params[2]);
            for (int i = 0; i <sendData.length; i++) {// 遍历数据包字符串数组
                String re = null;
                // Every packet but the last gets a trailing comma, so the written bytes form one
                // comma-separated sequence.
                if(i != sendData.length-1){//每条数据包字符串后面加逗号
                    re = sendData[i]+",";
                }else{
                    re = sendData[i];
                }
                // The ninth packet is cut into consecutive 20-character slices. For a 45-character
                // string the loop sends [0,20), [20,40) and [40,45), then stops on the isEnd flag
                // set by the previous pass.
                if(i == 8){//第九条按20字节分段发送
                    int last = 0;
                    int length = 20;
                    boolean isEnd = false;

                    do {
                        String send20bytes = re.substring(last,length);
                        byte[] sendMsg = send20bytes.getBytes();
                        bluetoothController.write(sendMsg);
                        last = length;
                        length += 20;
                        if (isEnd) {
                            break;
                        }

                        if(length > re.length()){
                            length = re.length();
                            isEnd = true;
                        }
                        try {//延时发送
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } while (length <= re.length());
                }else if(re.getBytes().length>20){
                    String sendRE = re.substring(0, re.getBytes().length/2);
                    byte[] sendByte = sendRE.getBytes();
                    bluetoothController.write(sendByte);
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    byte[] sendByte2 = re.substring(re.getBytes().length/2).getBytes();
                    bluetoothController.write(sendByte2);
                }else{
                    try {
                        byte[] sendByte = re.getBytes();
                        bluetoothController.write(sendByte);
                    }catch (Exception e){
                        BreathHomeLog.e("UpdateProgram",e.getMessage());
                    }
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
