/*
 * Builds and parses comma-separated text records exchanged over Bluetooth LE. translate splits an
 * incoming record into a PefDataFromBleBean, judgeState grades its PEF, FEV1 and FEV1/FVC values
 * against a BleDetectedBean baseline, and receiveDataCallback wraps those grades into an outgoing
 * record. Firmware upgrade packets are 11-field string arrays. Their header fields are copied from
 * a reply, their payload is a 4096-unit slice of the firmware image, and each carries a CRC16 from
 * CodecUtil. updateProgram cuts every slice at once, while the sendUpdateProgramPiece variants cut
 * only the slice whose number the reply names. All methods are static and share no state.
 */
package com.jalrevik.utils;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.jalrevik.bean.BleDetectedBean;
import com.jalrevik.bean.PefDataFromBleBean;

import java.util.ArrayList;
import java.util.Arrays;

public class BleUtils {
    private static final String TAG = BleUtils.class.getSimpleName();

    /**
     * 第一次开机处理
     */
    public static String[] firstMatch(String[] fields, BleDetectedBean
            bleDetectedBean) {

        // Copies every field except the last two, each followed by a comma, so for five fields
        // only indices 0 to 2 are kept; fewer than three fields copies nothing.
        StringBuffer tmp = new StringBuffer();
        for (int i = 0; i < fields.length - 2; i++) {
            tmp.append(fields[i] + ",");
        }
        // The bean's text follows "19,1" directly with no comma between them, then come the
        // current time, a "0" field and a comma before the CRLF, so after the split below "\r\n"
        // is its own last element, kept because split drops only empty trailing strings.
        tmp.append("19,1" + bleDetectedBean.toString() + DateUtils.getCurrentTime() + ",0," +
                "\r\n");


        return tmp.toString().split(",");
    }

    /**
     * 测量基础数据
     *
     * @param dataBean 从蓝牙模块解析出的测量数据
     * @param baseData BleDetectedBean 转换为JavaBean的数据
     * @return 拼接后的数据
     */
    public static String receiveDataCallback(String[] data, PefDataFromBleBean
            dataBean, BleDetectedBean baseData) {

        // Returns null when there is no header or when judgeState returns null for a missing bean;
        // data must hold at least five fields or the indexing below throws.
        if (data == null) return null;
        String[] statuscode = judgeState(dataBean, baseData);
        if (statuscode == null) return null;
        StringBuilder sb = new StringBuilder();
        // The record is the first five header fields, then "11" and "1", the PEF, FEV1 and FVC
        // grades in that order, a "0" field and a trailing comma before the CRLF.
        sb.append(data[0] + "," +
                data[1] + "," +
                data[2] + "," +
                data[3] + "," +
                data[4] + "," +
                "11" + "," +
                "1" + "," +
                statuscode[0] + "," +
                statuscode[1] + "," +
                statuscode[2] + "," +
                "0," + "\r\n");

        return sb.toString();
    }

    public static PefDataFromBleBean translate(StringBuffer receiveData) {
        PefDataFromBleBean pefData = new PefDataFromBleBean();
        // Field 0 is skipped and fields 1 to 22 fill the bean in order; anything past field 22 is
        // ignored. String.split drops trailing empty fields, so a record ending in empty fields
        // counts as short.
        String[] datas = receiveData.toString().split(",");
        try {
            pefData.setType(datas[1]);
            pefData.setImei(datas[2]);
            pefData.setProtocolVersion(datas[3]);
            pefData.setChanneling(datas[4]);
            pefData.setLength(datas[5]);
            pefData.setSum(datas[6]);
            pefData.setNum(datas[7]);
            pefData.setDate(datas[8]);
            pefData.setGender(datas[9]);
            pefData.setAge(datas[10]);
            pefData.setHeight(datas[11]);
            pefData.setWeight(datas[12]);
            pefData.setPefValue(datas[13]);
            pefData.setFev1Value(datas[14]);
            pefData.setFvcValue(datas[15]);
            pefData.setMef75Value(datas[16]);
            pefData.setMef50Value(datas[17]);
            pefData.setMef25Value(datas[18]);
            pefData.setMmefValue(datas[19]);
            pefData.setReserve(datas[20]);
            pefData.setData(datas[21]);
            pefData.setCRC(datas[22]);
        } catch (IndexOutOfBoundsException e) {
            // A record with fewer than 23 fields throws ArrayIndexOutOfBoundsException, a subclass
            // of the caught type, so short input yields null rather than a partly filled bean.
            BreathHomeLog.d(TAG, e.toString());
            return null;
        }
        return pefData;
    }


    /**
     * 测量结果判定
     *
     * @param data     从模块中获得的肺活参数和CRC校验码
     * @param baseData 肺活参数基线数据
     */
    public static String[] judgeState(PefDataFromBleBean data, BleDetectedBean
            baseData) {
        String[] tmp = new String[3];
        // Either bean being null logs both and returns null, which receiveDataCallback passes on
        // as its own null result.
        if (data == null || baseData == null) {
            BreathHomeLog.d(TAG, "PefDataFromBleBean-->" + data + "   " +
                    "BleDetectedBean-->" + baseData);
            return null;
        }
        //判断Pef状态码
        String pefState;
        // Measured PEF over baseline PEF, e.g. 350 / 500 = 0.7, gives code "1". Non-numeric text
        // throws NumberFormatException here. A zero baseline gives Infinity and code "0", while 0
        // / 0 gives NaN, which fails every test and gives "2".
        Float pefpercent = Float.valueOf(data.getPefValue()) / Float
                .valueOf(baseData.getPEF());
        if (pefpercent > 0.8f) {
            pefState = "0";
        } else if (pefpercent > 0.6f) {
            pefState = "1";
        } else {
            pefState = "2";
        }

        //判断Fev1状态码
        String fev1State;
        // FEV1 against its baseline yields codes 0, 2, 3 or 4, never "1" in this block; e.g. a
        // ratio of 0.4 falls through to "3".
        Float fev1percent = Float.valueOf(data.getFev1Value()) / Float
                .valueOf(baseData.getFEV1());
        if (fev1percent > 0.8f) {
            fev1State = "0";
        } else if (fev1percent > 0.5f) {
            fev1State = "2";
        } else if (fev1percent > 0.3f) {
            fev1State = "3";
        } else {
            fev1State = "4";
        }

        //判断Fvc状态码
        String fvcState;
        // FEV1 over measured FVC above 0.7 gives "0"; otherwise the grade comes from the FEV1
        // baseline ratio computed above, so a ratio of 0.6 with fev1percent 0.9 yields "1".
        Float fvcpercent = Float.valueOf(data.getFev1Value()) / Float
                .valueOf(data.getFvcValue());
        if (fvcpercent > 0.7f) {
            fvcState = "0";
        } else if (fev1percent > 0.8f) {
            fvcState = "1";
        } else if (fev1percent > 0.5f) {
            fvcState = "2";
        } else if (fev1percent > 0.3f) {
            fvcState = "3";
        } else {
            fvcState = "4";
        }
        //保存计算结果
        tmp[0] = pefState;
        tmp[1] = fev1State;
        tmp[2] = fvcState;
        return tmp;
    }

    /**
     * 升级固件
     *
     * @return 返回一个序列的包
     */
    public static ArrayList<String[]> updateProgram(StringBuffer sb,
                                                    BleDetectedBean
                                                            bleDetectedBean, String updateProgram) {
        // The packet count is the ceiling of length / 4096: 9000 characters give 2 full packets
        // with 808 left over, so 3.
        ArrayList<String[]> data = new ArrayList<String[]>();
        int totalLength = updateProgram.length();
        //总包数
        int packageSum = totalLength / 4096;

        if (totalLength % 4096 > 0) packageSum++;

        // start and end bound the current slice; end advances by 4096 on every pass, but start
        // moves only when a full slice is taken.
        int start = 0;
        int end = 4096;

        // For 9000 characters, pass 1 takes 0–4096 and pass 2 takes 4096–8192. Pass 3 finds end
        // 12288 not below 9000, clamps it and takes 8192–9000. With an exact multiple the last
        // slice also goes through the else branch, and an empty string gives an empty list.
        for (int i = 1; i <= packageSum; i++) {
            if (end < updateProgram.length()) {
                // Every packet gets the same header from sb; only the packet number and payload
                // differ.
                data.add(sendUpdateProgram(sb, bleDetectedBean,
                        updateProgram.substring(start, end), packageSum, i));
                start = end;
            } else {
                end = updateProgram.length();
                data.add(sendUpdateProgram(sb, bleDetectedBean,
                        updateProgram.substring(start, end), packageSum, i));
            }
            end += 4096;
        }
        return data;
    }

    /**
     * 发送升级包
     *
     * @param sb               服务器应答的指令数据
     * @param bleDetectedBean  保存蓝牙历史数据
     * @param updateProgram    将要发送的升级包
     * @param packageSum       总包数
     * @param packagenum       当前的包号
     */
    public static String[] sendUpdateProgram(StringBuffer sb,
                                             BleDetectedBean bleDetectedBean,
                                             String updateProgram, int packageSum,
                                             int packagenum) {
        // sb must split into at least five fields: fields 0–2 and 4 are copied as the header,
        // while field 3 is replaced by the bean's version.
        String[] sendUpdateData = new String[11];
        String[] tmp = sb.toString().split(",");
        for (int i = 0; i < 3; i++) {
            sendUpdateData[i] = tmp[i];
        }

        sendUpdateData[3] = bleDetectedBean.getDeviceCversionB1();

        sendUpdateData[4] = tmp[4];

        // Field 5 is always "4096", even for a shorter last slice.
        sendUpdateData[5] = "4096";

        sendUpdateData[6] = String.valueOf(packageSum);

        sendUpdateData[7] = String.valueOf(packagenum);

        sendUpdateData[8] = updateProgram;

        // The CRC covers the payload's bytes in the platform default charset and is written as
        // four uppercase hex digits.
        sendUpdateData[9] = CodecUtil.crc16StringFormat(updateProgram
                .getBytes());
        // Field 10 ends the packet with "da", unlike the "\n" and "\r\n" used by the piece
        // methods.
        sendUpdateData[10] = "da";
        return sendUpdateData;
    }

    /**
     * 发送升级包
     *
     * @param sb               服务器应答的指令数据
     * @param bleDetectedBean  保存蓝牙历史数据
     * @param updateProgram    将要发送的升级包数组
     */
    public static String[] sendUpdateProgramPiece(StringBuffer sb,
                                                  BleDetectedBean
                                                          bleDetectedBean, byte[] updateProgram) {
        String[] sendUpdateData = new String[11];
        String[] tmp = sb.toString().split(",");
        // The requested packet number, counted from 1, is read from field 7 of the reply. A reply
        // with fewer than eight fields, or a non-numeric field 7, throws.
        int packNum = Integer.valueOf(tmp[7]);


        for (int i = 0; i < 3; i++) {
            sendUpdateData[i] = tmp[i];
        }

        sendUpdateData[3] = bleDetectedBean.getDeviceCversionB1();

        sendUpdateData[4] = tmp[4];

        // Field 5 is fixed at "4096" whatever the slice length.
        sendUpdateData[5] = "4096";

        //总长度
        int totalLength = updateProgram.length;
        //总包数
        int packageSum = totalLength / 4096;

        if (totalLength % 4096 > 0) packageSum++;

        sendUpdateData[6] = String.valueOf(packageSum);

        sendUpdateData[7] = String.valueOf(packNum);


        // Packet n covers [(n-1)*4096, min(length, n*4096)): for 9000 bytes and n = 3 that is 8192
        // to 9000, or 808 bytes. A number past the last packet makes start exceed end, and
        // copyOfRange then throws IllegalArgumentException.
        int start = (packNum - 1) * 4096;
        int end = Math.min(updateProgram.length, packNum * 4096);

        StringBuilder sb1 = new StringBuilder();
        for (int i = start; i < end; i++) {
            // Each byte is masked to 0–255 and stored as one char of that code, so byte -1 becomes
            // char 255 and the string has one char per byte.
            sb1.append((char) (updateProgram[i] & 0xFF));
        }
        sendUpdateData[8] = sb1.toString();
        // The CRC is taken over the raw byte slice, not over the char string built above.
        sendUpdateData[9] = CodecUtil.crc16StringFormat(Arrays.copyOfRange(updateProgram, start, end));
        sendUpdateData[10] = "\n";
        return sendUpdateData;
    }

    /**
     * 发送升级包
     *
     * @param sb               服务器应答的指令数据
     * @param bleDetectedBean  保存蓝牙历史数据
     * @param updateProgram    将要发送的升级包
     */
    public static String[] sendUpdateProgramPiece(StringBuffer sb,
                                                  BleDetectedBean
                                                          bleDetectedBean, String updateProgram) {
        String[] sendUpdateData = new String[11];
        String[] tmp = sb.toString().split(",");
        // Like the byte[] overload, but the payload is a string slice, field 5 carries the real
        // slice length and the packet ends with CRLF.
        int packNum = Integer.valueOf(tmp[7]);


        for (int i = 0; i < 3; i++) {
            sendUpdateData[i] = tmp[i];
        }

        sendUpdateData[3] = bleDetectedBean.getDeviceCversionB1();

        sendUpdateData[4] = tmp[4];

        //总长度
        int totalLength = updateProgram.length();
        //总包数
        int packageSum = totalLength / 4096;

        if (totalLength % 4096 > 0) packageSum++;

        // 最后一包的长度为剩余的字符数
        String packageLength = (updateProgram.length() > (packNum * 4096)
                ? "4096" : String.valueOf(updateProgram.length() - ((packNum
                - 1) * 4096)));

        // Full packets report "4096" and the last one reports what is left: 9000 chars with n = 3
        // give 9000 - 8192 = 808. With an exact multiple the last packet's remainder also comes
        // out as 4096.
        sendUpdateData[5] = packageLength;

        sendUpdateData[6] = String.valueOf(packageSum);

        sendUpdateData[7] = String.valueOf(packNum);


        // These are the same bounds used for the length above; a number past the last packet makes
        // start exceed end, and substring throws StringIndexOutOfBoundsException.
        int start = (packNum - 1) * 4096;
        int end = updateProgram.length() < (packNum * 4096) ? updateProgram
                .length() : packNum * 4096;

        sendUpdateData[8] = updateProgram.substring(start, end);
        // The CRC is over the slice's bytes in the platform default charset, whereas field 5
        // counts characters.
        sendUpdateData[9] = CodecUtil.crc16StringFormat(updateProgram
                .substring(start, end).getBytes());
        sendUpdateData[10] = "\r\n";
        return sendUpdateData;
    }

    public static String[] sendUpdateProgramPiece_SDK(String commandcode ,String newVersion,String updateProgram) {
        // Builds the same packet as the String overload, but the header comes from the command
        // text and field 3 from newVersion instead of a bean.
        String[] sendUpdateData = new String[11];
        String[] tmp = commandcode.split(",");
        // An empty split result is only logged; the tmp[7] read below then throws, is caught and
        // returns null.
        if (tmp.length == 0)
        {
            Log.d(TAG,"tmp is null");
        }
        int packNum = 0;
        // A command with fewer than eight fields returns null here instead of throwing, but a
        // non-numeric field 7 still throws an uncaught NumberFormatException.
        try {
        	 packNum = Integer.valueOf(tmp[7]);
		} catch (IndexOutOfBoundsException e) {
			 Log.d(TAG,"CommandCode-->" + commandcode + "\\t tmp Arrays-->"
                      + tmp.toString());
			return null;
		}

        for (int i = 0; i < 3; i++) {
            sendUpdateData[i] = tmp[i];
        }

        sendUpdateData[3] = newVersion;

        sendUpdateData[4] = tmp[4];

        //总长度
        int totalLength = updateProgram.length();
        //总包数
        int packageSum = totalLength / 4096;

        if (totalLength % 4096 > 0) packageSum++;

        // 最后一包的长度为剩余的字符数
        String packageLength = (updateProgram.length() > (packNum * 4096)
                ? "4096" : String.valueOf(updateProgram.length() - ((packNum
                - 1) * 4096)));

        // Field 5 follows the String overload's rule: 4096, or the remainder for the last packet.
        sendUpdateData[5] = packageLength;

        sendUpdateData[6] = String.valueOf(packageSum);

        sendUpdateData[7] = String.valueOf(packNum);


        int start = (packNum - 1) * 4096;
        int end = updateProgram.length() < (packNum * 4096) ? updateProgram
                .length() : packNum * 4096;

        sendUpdateData[8] = updateProgram.substring(start, end);
        sendUpdateData[9] = CodecUtil.crc16StringFormat(updateProgram
                .substring(start, end).getBytes());
        sendUpdateData[10] = "\r\n";
        return sendUpdateData;
    }

    /**
     * 将十六进制的字符串转换成字节数组
     *
     * @return byte[]
     */
    public static byte[] hexString2Bytes(String hexString) {
        // hexString的长度对2取整，作为bytes的长度
        int len = hexString.length() / 2;
        // Each character pair is parsed base 16 and narrowed to a byte, so "1aFF" gives {0x1A,
        // (byte) 0xFF}. An odd trailing character is ignored and a non-hex pair throws
        // NumberFormatException.
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            // 每两个字符解析为一个字节
            bytes[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i +
                    2), 16).byteValue();
        }
        return bytes;
    }


    /**
     * 将十六进制转换为字符串
     *
     * @param bytes 十六进制字符串
     * @return String
     */
    public static String hexString2String(String bytes) {
        // Pairs are parsed as in hexString2Bytes, but each value 0–255 becomes a char of that
        // code, so "4142" gives "AB".
        String temp = "";
        for (int i = 0; i < bytes.length() / 2; i++) {
            temp += (char) (Integer.valueOf(bytes.substring(2 * i, 2 * i + 2), 16)
                    .intValue());
        }
        return temp;
    }

    public static boolean isSupportBLE(Application app) {
        // Returns true only when the system reports the BLE feature and BluetoothManager returns
        // an adapter; whether the adapter is switched on is not checked.
        if (!app.getPackageManager().hasSystemFeature(PackageManager
                .FEATURE_BLUETOOTH_LE)) {
            return false;
        } else {
            BluetoothManager bluetoothManager = (BluetoothManager)
                    app.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter bleAdapter = bluetoothManager.getAdapter();
            if (bleAdapter == null) {
                return false;
            }
            return true;
        }
    }
}
