/*
 * Computes a 16-bit CRC bit by bit over the bytes and returns it as a signed short.
 */
package com.jalrevik.utils;

/**
 * CRC16 校验（CRC-16/MODBUS：多项式 0xA001 反序，初值 0xFFFF）
 */
public class CRC16 {

    public short getCrc(byte[] bytes) {
        int crc = 0xFFFF;
        for (byte b : bytes) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        // An empty array leaves 0xFFFF, which the cast returns as -1.
        return (short) crc;
    }
}
