/*
 * Talks to the update server over HTTP GET and turns each JSON reply into a bean wrapped in
 * ReturnBean. An update takes three calls in order: getCodeMsg gets a code for a device version,
 * getBaseMsg trades it for an access token, and getUpdateProgram uses the token to fetch the
 * program text. getCurrentProgram reads the server's current version and calibration values. Every
 * public method goes through get and catches all exceptions, so a refusal, a timeout or a missing
 * key all reach the caller as null.
 */
package com.jalrevik.http;

import com.jalrevik.bean.BaseMsgBean;
import com.jalrevik.bean.BleVersionMsgBean;
import com.jalrevik.bean.CodeMsgBean;
import com.jalrevik.bean.ReturnBean;
import com.jalrevik.utils.BreathHomeLog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 升级服务器的网络请求，任何失败都返回 null
 */
public class HttpManager {
    private static final String TAG = HttpManager.class.getSimpleName();

    /**
     * 升级服务器地址，默认是本机的升级服务器替身（stubs/UpdateServer.java）
     */
    public static String SERVER_URL = "http://127.0.0.1:8089/";

    public static ReturnBean<CodeMsgBean> getCodeMsg(String bleVersion) {
        try {
            JSONObject json = get("code?bleVersion=" + encode(bleVersion));
            CodeMsgBean codeMsg = new CodeMsgBean();
            // getString throws when the key is absent, which the catch below turns into a null
            // result.
            codeMsg.setCode(json.getString("code"));
            return returnBean(codeMsg);
        } catch (Exception e) {
            BreathHomeLog.e(TAG, "getCodeMsg: " + e);
            return null;
        }
    }

    public static ReturnBean<BaseMsgBean> getBaseMsg(String bleVersion, String code) {
        try {
            JSONObject json = get("token?bleVersion=" + encode(bleVersion) + "&code=" + encode(code));
            BaseMsgBean baseMsg = new BaseMsgBean();
            baseMsg.setAccess_token(json.getString("access_token"));
            return returnBean(baseMsg);
        } catch (Exception e) {
            BreathHomeLog.e(TAG, "getBaseMsg: " + e);
            return null;
        }
    }

    public static ReturnBean<String> getUpdateProgram(String bleVersion, String accessToken) {
        try {
            JSONObject json = get("program?bleVersion=" + encode(bleVersion) + "&access_token="
                    + encode(accessToken));
            return returnBean(json.getString("program"));
        } catch (Exception e) {
            BreathHomeLog.e(TAG, "getUpdateProgram: " + e);
            return null;
        }
    }

    public static ReturnBean<BleVersionMsgBean> getCurrentProgram() {
        try {
            JSONObject json = get("current");
            BleVersionMsgBean versionMsg = new BleVersionMsgBean();
            versionMsg.setDeviceCversionB1(json.getString("deviceCversionB1"));
            versionMsg.setPefCalibration(json.getString("pefCalibration"));
            versionMsg.setFvcCalibration(json.getString("fvcCalibration"));
            versionMsg.setFev1Calibration(json.getString("fev1Calibration"));
            return returnBean(versionMsg);
        } catch (Exception e) {
            BreathHomeLog.e(TAG, "getCurrentProgram: " + e);
            return null;
        }
    }

    private static <T> ReturnBean<T> returnBean(T object) {
        ReturnBean<T> returnBean = new ReturnBean<T>();
        returnBean.setObject(object);
        return returnBean;
    }

    private static String encode(String value) throws IOException {
        // Each query value is URL-encoded as UTF-8 so characters such as & or = in a version or
        // code cannot split the query.
        return URLEncoder.encode(value, "UTF-8");
    }

    /**
     * GET 请求，应答为 JSON；HTTP 状态不是 200 时抛出异常
     */
    private static JSONObject get(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER_URL + path).openConnection();
        // Both timeouts are ten seconds, so an unreachable server turns into a null result instead
        // of a hang.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            // Any status other than 200, such as a refused code or token, ends in an IOException
            // and thus a null result.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads to end of stream in 4096-byte chunks, since the reply length is not known
            // ahead.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        } finally {
            // Runs whether parsing succeeds or throws, so no connection is left open.
            connection.disconnect();
        }
    }
}
