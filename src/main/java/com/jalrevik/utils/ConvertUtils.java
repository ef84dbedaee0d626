/*
 * Converts between bytes and hexadecimal text through one lazily created instance.
 */
package com.jalrevik.utils;

/**
 * 十六进制转换工具类
 */
public class ConvertUtils {
    private static ConvertUtils instance = null;

    private ConvertUtils() {
    }

    public static ConvertUtils getInstance() {
        if (instance == null) {
            instance = new ConvertUtils();
        }
        return instance;
    }

    /**
     * 将字节数组转换成十六进制字符串
     */
    public String byteToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Each byte becomes two uppercase digits, negative ones included, so {0x0A,
            // (byte)0xFF} gives 0AFF and an empty array gives an empty string.
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    /**
     * 将十六进制字符串转换为字符串
     */
    public String toStringHex(String hex) {
        return BleUtils.hexString2String(hex);
    }
}
