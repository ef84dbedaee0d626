package com.jalrevik.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CodecUtilTest {

    private static String printed(Runnable run) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            run.run();
        } finally {
            System.setOut(out);
        }
        return buffer.toString();
    }

    @Test
    public void crc16IsModbus() {
        byte[] check = "123456789".getBytes();
        assertEquals("4B37", CodecUtil.crc16StringFormat(check));
        assertEquals((short) 0x4B37, CodecUtil.crc16Short(check));
        assertArrayEquals(new byte[]{0x4B, 0x37}, CodecUtil.crc16Bytes(check));
    }

    @Test
    public void shortsAndBytesRoundTrip() {
        assertArrayEquals(new byte[]{(byte) 0xC0, (byte) 0xFE}, CodecUtil.short2bytes((short) 0xC0FE));
        assertEquals((short) 0xC0FE, CodecUtil.bytes2short(new byte[]{(byte) 0xC0, (byte) 0xFE}));
        assertEquals((short) 0x0102, CodecUtil.bytes2short(CodecUtil.short2bytes((short) 0x0102)));
    }

    @Test
    public void decryptUndoesEncrypt() {
        String secret = CodecUtil.encrypt("Abc123xyzZ09", CodecUtil.decryptkey);
        assertTrue(!secret.equals("Abc123xyzZ09"));
        assertEquals("Abc123xyzZ09", CodecUtil.decrypt(secret, CodecUtil.decryptkey));
    }

    @Test
    public void proceCMDByRSChecksTheCrc() {
        String body = "@,02,860000000000001,01,09,1";
        String crc = CodecUtil.crc16StringFormat(body.getBytes());
        String right = printed(() -> CodecUtil.proceCMDByRS(body + "," + crc + "\r\n"));
        assertEquals(2, right.split("\n").length);
        String wrong = printed(() -> CodecUtil.proceCMDByRS(body + ",0000\r\n"));
        assertEquals(1, wrong.split("\n").length);
        assertEquals("a12", printed(() -> CodecUtil.main(new String[0])).trim());
    }

    @Test
    public void datesAndAge() {
        assertTrue(DateUtils.getCurrentTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 1990, DateUtils.getAge("1990-05-01"));
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 1990, DateUtils.getAge2("1990-05-01"));
    }
}
