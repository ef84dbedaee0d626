package com.jalrevik.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalrevik.bean.BleDetectedBean;
import com.jalrevik.bean.BleUpdateBean;
import com.jalrevik.bean.PefDataFromBleBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BleUtilsTest {
    private static final String DEVICE_LINE = "@,02,860000000000001,1.0,01,60,1,1,2026-12-15 10:00:00,"
            + "1,30,175,70,450,3.6,4.0,4.1,3.0,1.5,2.8,0,0,ABCD";

    private static BleDetectedBean baseline() {
        BleDetectedBean base = new BleDetectedBean();
        base.setPEF(500);
        base.setFEV1(4.0f);
        return base;
    }

    private static String[] grades(String pef, String fev1, String fvc) {
        PefDataFromBleBean data = BleUtils.translate(new StringBuffer(
                "@,02,imei,1.0,01,60,1,1,date,1,30,175,70," + pef + "," + fev1 + "," + fvc + ",0,0,0,0,0,0,CRC"));
        return BleUtils.judgeState(data, baseline());
    }

    @Test
    public void translateReadsADeviceLineAndRefusesAShortOne() {
        PefDataFromBleBean data = BleUtils.translate(new StringBuffer(DEVICE_LINE));
        assertEquals("450", data.getPefValue());
        assertEquals("3.6", data.getFev1Value());
        assertEquals("4.0", data.getFvcValue());
        assertNull(BleUtils.translate(new StringBuffer("@,02,860000000000001,1.0")));
    }

    @Test
    public void judgeStateGradesPefFev1AndFvc() {
        assertArrayEquals(new String[]{"0", "0", "0"}, grades("450", "3.6", "4.0"));
        assertArrayEquals(new String[]{"1", "2", "2"}, grades("350", "2.4", "4.0"));
        assertArrayEquals(new String[]{"2", "3", "3"}, grades("250", "1.6", "4.0"));
        assertArrayEquals(new String[]{"2", "4", "4"}, grades("100", "1.0", "4.0"));
        // FEV1/FVC at or below 0.7 with FEV1 above 80 % of the baseline.
        assertArrayEquals(new String[]{"0", "0", "1"}, grades("450", "3.6", "6.0"));
        assertNull(BleUtils.judgeState(null, baseline()));
    }

    @Test
    public void receiveDataCallbackAnswersWithTheGrades() {
        String[] fields = DEVICE_LINE.split(",");
        String answer = BleUtils.receiveDataCallback(fields, BleUtils.translate(new StringBuffer(DEVICE_LINE)),
                baseline());
        assertEquals("@,02,860000000000001,1.0,01,11,1,0,0,0,0,\r\n", answer);
        assertNull(BleUtils.receiveDataCallback(null, null, baseline()));
        // A record that translate could not read.
        assertNull(BleUtils.receiveDataCallback(fields, null, baseline()));
    }

    @Test
    public void firstMatchAppendsTheBaselineAndTheTime() {
        BleDetectedBean base = new BleDetectedBean();
        base.setPEF(350);
        base.setFEV1(2.5f);
        base.setFVC(3.1f);
        String[] answer = BleUtils.firstMatch("@,02,860000000000001,x,y".split(","), base);
        assertEquals("@,02,860000000000001,19,1,350,2.5,3.1,0.0,0.0,0.0,0,0,0,0,0",
                String.join(",", java.util.Arrays.copyOfRange(answer, 0, 16)));
        assertTrue(answer[16].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("0", answer[17]);
        assertEquals("\r\n", answer[18]);

        BleUpdateBean update = new BleUpdateBean();
        update.setCommandCode("@");
        update.setCRC("ABCD");
        assertEquals("@, null, null, null, null, null, null, null, null, ABCD,da", update.toString());
    }

    private static String program(int length) {
        StringBuilder program = new StringBuilder();
        for (int i = 0; i < length; i++) {
            program.append((char) ('A' + i % 26));
        }
        return program.toString();
    }

    @Test
    public void firmwarePacketsCoverTheWholeProgram() {
        String program = program(5000);
        BleDetectedBean base = new BleDetectedBean();
        base.setDeviceCversionB1("B1.02");
        StringBuffer command = new StringBuffer("@,03,860000000000001,1.0,01,60,2,2,X");
        java.util.List<String[]> packets = BleUtils.updateProgram(command, base, program);
        assertEquals(2, packets.size());
        assertEquals(program.substring(0, 4096), packets.get(0)[8]);
        assertEquals(program.substring(4096), packets.get(1)[8]);

        // The last of two packets, from the program's bytes.
        String[] last = BleUtils.sendUpdateProgramPiece(command, base, program.getBytes());
        assertEquals(program.substring(4096), last[8]);
        assertEquals(CodecUtil.crc16StringFormat(program.substring(4096).getBytes()), last[9]);
    }

    @Test
    public void sdkPieceCarriesTheRequestedPacket() {
        String program = program(5000);
        String[] piece = BleUtils.sendUpdateProgramPiece_SDK("@,03,860000000000001,1.0,01,60,2,2,X", "B1.02",
                program);
        assertEquals("@,03,860000000000001,B1.02,01,904,2,2",
                String.join(",", java.util.Arrays.copyOfRange(piece, 0, 8)));
        assertEquals(program.substring(4096), piece[8]);
        assertEquals(CodecUtil.crc16StringFormat(program.substring(4096).getBytes()), piece[9]);
        assertEquals("\r\n", piece[10]);

        assertEquals("4096", BleUtils.sendUpdateProgramPiece_SDK("@,03,860000000000001,1.0,01,60,2,1,X", "B1.02",
                program)[5]);
        assertNull(BleUtils.sendUpdateProgramPiece_SDK("@,03,860000000000001,1.0", "B1.02", program));
    }

    @Test
    public void hexConversions() {
        assertArrayEquals(new byte[]{0x4B, 0x37, (byte) 0xFF}, BleUtils.hexString2Bytes("4B37ff"));
        assertEquals("ABC", BleUtils.hexString2String("414243"));
        assertEquals("4142FF", ConvertUtils.getInstance().byteToHexString(new byte[]{0x41, 0x42, (byte) 0xFF}));
        assertEquals("ABC", ConvertUtils.getInstance().toStringHex("414243"));
    }
}
