/*
 * Computes CRC16 checksums over byte arrays through one shared CRC16 instance, returned as a
 * short, as two big-endian bytes or as a four-digit hex string. It also converts between shorts
 * and big-endian byte pairs, and applies a keyed shift over the 62 alphanumeric characters, which
 * decrypt undoes when given the same key as encrypt. proceCMDByRS splits a comma-separated command
 * and compares its last field with the CRC of the text before it, printing to the console.
 */
package com.jalrevik.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 加密解密工具类，提供对数据的CRC16校验和解密工具类
 *
 */
public final class CodecUtil {

    /**
     * All CRC methods share this single instance.
     */
    static CRC16 crc16 = new CRC16();

    private CodecUtil() {
    }

    /**
     * short 转 byte数组
     *
     * @param s -
     * @return -
     */
    public static byte[] short2bytes(short s) {
        byte[] bytes = new byte[2];
        // Index 1 is filled first, so the high byte lands at index 0: 0x1234 gives {0x12, 0x34}.
        // For negative s the remainder is negative, but the byte cast keeps the correct low 8 bits
        // and the arithmetic shift keeps the sign, so -1 gives {0xFF, 0xFF}.
        for (int i = 1; i >= 0; i--) {
            bytes[i] = (byte) (s % 256);
            s >>= 8;
        }
        return bytes;
    }

    /**
     * byte数组转short
     *
     * @param bytes -
     * @return -
     */
    public static short bytes2short(byte[] bytes) {
        // Reads the first two bytes as big-endian; masking with 0xff00 stops a negative bytes[0]
        // from sign-extending, so {0x12, 0x34} gives 0x1234.
        short n = (short) (bytes[1] & 0xff);
        n |= (bytes[0] << 8) & 0xff00;
        return n;
    }

    /**
     * 获取指定byte数组的 crc校验码
     *
     * @param bytes - bytes
     * @return byte[]
     */
    public static byte[] crc16Bytes(byte[] bytes) {
        return short2bytes(crc16Short(bytes));
    }

    /**
     * 获取指定byte数组的 crc校验码
     *
     * @param bytes - bytes
     * @return short
     */
    public static short crc16Short(byte[] bytes) {
        return crc16.getCrc(bytes);
    }

    /**
     * 获取指定byte数组的 crc校验码格式化的字符串结果
     *
     * @param bytes - bytes
     * @return String
     */
    public static String crc16StringFormat(byte[] bytes) {
        // %X prints a negative Short in its unsigned 16-bit form, so a CRC of -1 becomes "FFFF"
        // and every result is exactly four digits.
        return String.format("%04X", crc16.getCrc(bytes));
    }

    /**
     * Only the first four chars of any key are read, since both cipher methods index the key by
     * position modulo 4.
     */
    public static char[] decryptkey = { 'X', 'X', 'X', 'X' };

    /**
     * 解密的算法
     *
     * @param sourceStr
     *            String
     * @param decryptkey2
     *            用于解密的秘钥
     * @return String
     */
    public static String decrypt(String sourceStr, char[] decryptkey2) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < sourceStr.length(); i++) {
            // Maps '0'–'9' to 0–9, 'A'–'Z' to 10–35 and 'a'–'z' to 36–61, the same digits encrypt
            // uses.
            int k = sourceStr.charAt(i);
            if (k >= 97) {
                k = (k - 97) + 36;
            } else if (k >= 65) {
                k = (k - 65) + 10;
            } else {
                k = k - 48;
            }
            // Adding 62 * 8 = 496 keeps k non-negative after the key is subtracted, because Java's
            // % keeps the sign. With a key char of code 100, 'm' (digit 48) becomes 48 + 496 - 100
            // = 444, and 444 % 62 = 10 maps back to 'A'.
            k = k + (62 * 8);
            k = k - decryptkey2[i % 4];
            k = k % 62;
            if (k >= 36) {
                k = (k - 36) + 97;
            } else if (k >= 10) {
                k = (k - 10) + 65;
            } else {
                k = k + 48;
            }
            char ch = (char) k;
            buffer.append(ch);
        }
        return buffer.toString();
    }

    /**
     * 加密的算法
     *
     * @param sourceStr
     * @param encryptkey
     *            用于加密的秘钥
     * @return String
     */
    public static String encrypt(String sourceStr, char[] encryptkey) {
        StringBuffer buffer = new StringBuffer();
        for (int u = 0; u < sourceStr.length(); u++) {
            int k = sourceStr.charAt(u);

            if (k >= 97) {
                k = (k - 97) + 36;
            } else if (k >= 65) {
                k = (k - 65) + 10;
            } else {
                k = k - 48;
            }

            // The key char's code is added and the sum wrapped into 0–61: 'A' (10) with a key char
            // of code 100 gives 110 % 62 = 48, written as 'm'.
            k = k + encryptkey[u % 4];
            k = k % 62;

            if (k >= 36) {
                k = (k - 36) + 97;
            } else if (k >= 10) {
                k = (k - 10) + 65;
            } else {
                k = k + 48;
            }
            char ch = (char) k;
            buffer.append(ch);
        }
        return buffer.toString();
    }

    /**
     * 测试使用
     */
    public static void main(String[] args) {

        // The same key is put twice, so the second value replaces the first and "a12" is printed.
        Map<String, StringBuffer> versionMap = new HashMap<String, StringBuffer>();
        versionMap.put("a11",new StringBuffer("a11"));
        versionMap.put("a11",new StringBuffer("a12"));

        System.out.println(versionMap.get("a11"));

    }

    /**
     * 模拟服务器,开发调试使用
     */
    public static void proceCMDByRS(String cstr) {
        try {
            // Line breaks are stripped before splitting so that the last field holds only the CRC.
            cstr = cstr.replace("\r\n", "").replace("\n", "").replace("\r", "");

            if (cstr == null) {
                return;
            }
            if (cstr.split(",").length > 0) {
                ArrayList<String> rslist = new ArrayList<String>();
                String[] str1 = cstr.split(",");
                try {
                    // Fewer than five fields ends processing. Fields are collected only when there
                    // are more than five, so a five-field command is never checked.
                    if (str1.length < 5) {
                        return;
                    }

                    String ctype = str1[0]; // 0 类型
                    String cimei = str1[1]; // 1 IMEI
                    String cchannel = str1[3]; // 3 信道
                    String cfunction = str1[4]; // 4 功能
                    // 尝试分解参数
                    if (str1.length > 5) {
                        for (int i = 0; i < str1.length; i++) {
                            rslist.add(i, str1[i]);
                        }
                    }

                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                if (!rslist.isEmpty()) {
                    // 获取并验证CRC码
                    String crcCode = rslist.get(rslist.size() - 1);

                    // The CRC covers the text up to, but not including, the last comma, so for
                    // "a,b,c,d,e,1A2B" it is computed over "a,b,c,d,e" and compared
                    // case-sensitively with "1A2B".
                    String encode = CodecUtil.crc16StringFormat(cstr.substring(
                            0, cstr.lastIndexOf(",")).getBytes());
                    System.out.println(crcCode + "  " + crcCode);
                    if (crcCode.equals(encode)) {
                        System.out.println(crcCode + "  "
                                + crcCode);
                    }
                    return;
                }
            }
        } catch (Exception e) {
            System.err.println("e" + e.toString());
        }
        return;
    }
}
