/*
 * Checks BluetoothController end to end through BleService and BleStateBroadcast under
 * Robolectric. The service is created for real, and every broadcast the receiver turns into a
 * callback is written to the events list. The controller singleton and its static gatt and
 * characteristic are cleared by hand before each test, so no gatt from one test reaches the next.
 * PostingGatt replaces Robolectric's gatt shadow so connection callbacks arrive later on the main
 * looper, which is why tests call idle after each step before asserting.
 */
package com.jalrevik.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.jalrevik.asynctask.SearchBleDeviceTask;
import com.jalrevik.asynctask.UpdateProgramTask;
import com.jalrevik.bean.BluetoothDeviceBean;
import com.jalrevik.broadreceiver.BleStateBroadcast;
import com.jalrevik.broadreceiver.BroadcastResponse;
import com.jalrevik.service.BleService;
import com.jalrevik.utils.BleUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BluetoothControllerTest.PostingGatt.class)
public class BluetoothControllerTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    /**
     * The standard client characteristic configuration descriptor, which must hold
     * ENABLE_NOTIFICATION_VALUE for ffe1 to notify.
     */
    private static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * The host's Bluetooth stack calls back later, on the main looper here, and not once the gatt is
     * closed; Robolectric's own shadow calls back at once, inside connect() and disconnect().
     */
    @Implements(BluetoothGatt.class)
    public static class PostingGatt extends ShadowBluetoothGatt {
        @Implementation
        protected boolean connect() {
            // Posting defers the connection callback until the looper is idled, and the isClosed
            // check drops it if the gatt has been closed meanwhile.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!isClosed()) PostingGatt.super.connect();
            });
            return true;
        }

        @Implementation
        protected void disconnect() {
            new Handler(Looper.getMainLooper()).post(() -> {
                // Because of the isClosed check, a disconnect followed by close before the looper
                // idles produces no callback.
                if (!isClosed()) PostingGatt.super.disconnect();
            });
        }
    }

    private Application app;
    private BluetoothAdapter adapter;
    private BluetoothController controller;
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void startService() throws Exception {
        // The controller is a process-wide singleton; each test is a new process here.
        Field instance = BluetoothController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        BluetoothController.bleGatt = null;
        BluetoothController.bleGattCharacteristic = null;

        app = RuntimeEnvironment.getApplication();
        // The BLE feature and an enabled adapter are set before the service is created, since its
        // onCreate runs initBLE.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // Creating the service calls getInstance with the Application, then initBLE and
        // setServiceHandler, so the controller fetched next is already joined to the service's
        // handler.
        Robolectric.buildService(BleService.class).create();
        controller = BluetoothController.getInstance();

        BleStateBroadcast broadcast = new BleStateBroadcast();
        broadcast.setMyBroadcastResponse(new BroadcastResponse() {
            public void onSearchBleSuccess(BluetoothDeviceBean device) {
                events.add("found " + device.getName() + " " + device.getAddress());
            }

            public void onBleConnect() {
                events.add("connect");
            }

            public void onBleDisconnect() {
                events.add("disconnect");
            }

            public void onReceiveBleMsg(String bleMsg) {
                events.add("message " + bleMsg);
            }
        });
        IntentFilter filter = new IntentFilter();
        // These four actions are exactly the ones BleService broadcasts, so every handler message
        // reaches the recorder.
        for (String action : new String[]{"action.update.device.list", "action.connected.one.device",
                "action.stop.connect", "action.receive.message"}) {
            filter.addAction(action);
        }
        app.registerReceiver(broadcast, filter);
    }

    private static void idle() {
        // Runs everything posted to the main looper, including deferred gatt callbacks and
        // broadcast deliveries.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BluetoothDevice meter(String name) {
        // Every meter shares ADDRESS; a null name models an unnamed device.
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(name);
        return device;
    }

    /** Connects to a meter that offers service ffe0 with characteristic ffe1. */
    private BluetoothGatt connect() {
        BluetoothDeviceBean bean = new BluetoothDeviceBean();
        bean.setName("PEF-Meter");
        bean.setAddress(ADDRESS);
        controller.connect(bean);
        BluetoothGatt gatt = BluetoothController.bleGatt;
        // The service and characteristic are registered before notifyConnection so the discovery
        // that follows the connection finds them.
        BluetoothGattService service = new BluetoothGattService(
                UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(
                UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(characteristic);
        shadowOf(gatt).notifyConnection(ADDRESS);
        // Idling runs the posted connection callback, the discovery and the connect broadcast
        // before the gatt is handed back.
        idle();
        return gatt;
    }

    @Test
    public void serviceStartJoinsTheControllerToTheBroadcast() {
        controller.startScanBLE();
        // startScanBLE registers a single LeScanCallback; feeding it one named device must yield
        // one found broadcast with that name and address.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(meter("PEF-Meter"), -60, new byte[0]);
        idle();
        assertEquals(Arrays.asList("found PEF-Meter " + ADDRESS), events);
    }

    @Test
    public void bleCheckFollowsTheFeatureAndTheAdapter() {
        // initBLE, isSupportBLE and BleUtils.isSupportBLE all follow the BLE feature flag, while
        // isBleOpen follows whether the adapter is enabled.
        assertTrue(controller.initBLE() && controller.isSupportBLE() && BleUtils.isSupportBLE(app));
        assertTrue(controller.isBleOpen());
        shadowOf(adapter).setEnabled(false);
        assertFalse(controller.isBleOpen());

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        assertFalse(controller.initBLE() || controller.isSupportBLE() || BleUtils.isSupportBLE(app));
    }

    @Test
    public void scanReportsNamedDevicesAndStopsAfterFiveSeconds() throws Exception {
        new SearchBleDeviceTask(controller).execute().get(10, TimeUnit.SECONDS);
        // A device with no name yields no broadcast.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(meter(null), -60, new byte[0]);
        idle();
        assertEquals(Collections.emptyList(), events);

        // Advancing the looper five seconds fires the scan timeout: scanning stops and the stop
        // broadcast arrives as onBleDisconnect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        assertEquals(Arrays.asList("disconnect"), events);
    }

    @Test
    public void connectFindsFfe1AndTurnsNotificationOn() {
        // Before any connection there is no characteristic, so write fails.
        assertFalse(controller.write(new byte[]{1}));
        connect();
        assertEquals(Arrays.asList("connect"), events);
        assertEquals("0000ffe1-0000-1000-8000-00805f9b34fb",
                BluetoothController.bleGattCharacteristic.getUuid().toString());
        // The meter notifies only once its configuration descriptor is written.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
                BluetoothController.bleGattCharacteristic.getDescriptor(CONFIG).getValue());
    }

    @Test
    public void meterNotificationArrivesAsText() {
        BluetoothGatt gatt = connect();
        // Invokes the controller's callback directly, as the stack would on a notification; the
        // bytes come out as the same text in the message broadcast.
        BluetoothController.bleGattCharacteristic.setValue("@,02,450,3.6".getBytes());
        controller.bleGattCallback.onCharacteristicChanged(gatt, BluetoothController.bleGattCharacteristic);
        idle();
        assertEquals(Arrays.asList("connect", "message @,02,450,3.6"), events);
    }

    @Test
    public void writesReachFfe1OnlyWhenConnected() {
        assertFalse(controller.write("@,01"));
        BluetoothGatt gatt = connect();
        assertTrue(controller.write(new byte[]{0x40, 0x2C}));
        // Both overloads write to ffe1, and the string is sent as its getBytes encoding.
        assertArrayEquals(new byte[]{0x40, 0x2C}, shadowOf(gatt).getLatestWrittenBytes());
        assertTrue(controller.write("@,01"));
        assertArrayEquals("@,01".getBytes(), shadowOf(gatt).getLatestWrittenBytes());
    }

    @Test
    public void disconnectAndLinkLoss() {
        BluetoothGatt gatt = connect();
        // A deliberate stop closes the gatt; the expected events below show it broadcasts no
        // disconnect.
        controller.stopConnectBLe();
        idle();
        assertTrue(shadowOf(gatt).isClosed());

        gatt = connect();
        // A link loss on the second connection, by contrast, does broadcast a disconnect and
        // leaves writes failing.
        shadowOf(gatt).notifyDisconnection(ADDRESS);
        idle();
        assertEquals(Arrays.asList("connect", "connect", "disconnect"), events);
        assertFalse(controller.write("@,01"));

        controller.stopBle();
        assertFalse(controller.isBleOpen());
    }

    @Test
    public void emptyServiceListCallsTheGattNoneListener() {
        controller.setOnGattNoneListener(() -> events.add("gatt none"));
        BluetoothDeviceBean bean = new BluetoothDeviceBean();
        bean.setAddress(ADDRESS);
        controller.connect(bean);
        BluetoothGatt gatt = BluetoothController.bleGatt;
        shadowOf(gatt).notifyConnection(ADDRESS);
        // With no services registered, a successful discovery finds nothing, so the gatt-none
        // listener fires and the gatt is closed.
        controller.bleGattCallback.onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS);
        idle();
        // The listener's event comes before the connect broadcast, which is delivered only at
        // idle.
        assertEquals(Arrays.asList("gatt none", "connect"), events);
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void updateProgramIsWrittenInPiecesOfTwentyBytes() throws Exception {
        BluetoothGatt gatt = connect();
        List<String> pieces = Collections.synchronizedList(new ArrayList<String>());
        // Replacing the shadow's callback captures the value of every characteristic write as its
        // own piece.
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                pieces.add(new String(c.getValue()));
            }
        });
        String command = "@,03,860000000000001,B1.00,01,60,1,1,0,CRC";
        String program = ":020000040000FA:10000000000102030405";
        // The arguments are the command, the target version and the program text; get waits for
        // the whole upload.
        new UpdateProgramTask(controller).execute(command, "B1.02", program).get(20, TimeUnit.SECONDS);

        String[] packet = BleUtils.sendUpdateProgramPiece_SDK(command, "B1.02", program);
        // Gluing the pieces back together must give the packet elements joined by commas, so the
        // commas travel inside the pieces.
        assertEquals(String.join(",", packet), String.join("", pieces));
        for (String piece : pieces) {
            assertTrue(piece, piece.getBytes().length <= 20);
        }
        // Worked case: the 36-byte program text is sent as the 20 bytes :020000040000FA:1000 and
        // then its 16-byte rest followed by the comma before the next element.
        assertEquals(Arrays.asList(":020000040000FA:1000", "0000000102030405,"), pieces.subList(8, 10));
    }
}
