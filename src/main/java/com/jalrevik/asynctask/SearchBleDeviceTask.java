/*
 * Starts a BLE scan on a background thread when Bluetooth is open, always returns null and reports
 * nothing back.
 */
package com.jalrevik.asynctask;

import android.os.AsyncTask;

import com.jalrevik.controller.BluetoothController;

/**
 * 后台搜索蓝牙设备
 */
public class SearchBleDeviceTask extends AsyncTask<Void, Void, String[]>{
    private BluetoothController bluetoothController;

    public SearchBleDeviceTask(BluetoothController bluetoothController) {
        this.bluetoothController = bluetoothController;
    }

    @Override
    protected String[] doInBackground(Void... params) {
        try {
            // Openness is checked on the singleton while the scan runs on the injected controller;
            // any exception is swallowed.
            if (BluetoothController.getInstance().isBleOpen()){
                bluetoothController.startScanBLE();
            }
        }catch (Exception e){

        }

        return null;
    }
}
