package com.jalrevik.asynctask;

/**
 * Asyntask 数据接收回调接口
 */
public interface AsyncResponse<T> {
    /**
     * 成功接收数据，将T data传递出去
     * @param data
     */
    void onDataReceivedSuccess(T data);

    /**
     * 接收数据未成功
     */
    void onDataReceivedFailed();

    /**
     *用默认数据将返回值传递出去
     * 异步网络请求未成功, 但也要在界面显示一些数据, 所以返回默认的数值存放在实体类中传递出去
     * @param data
     */
    void onDataReceivedAndDefaultData(T data);
}
