package app.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {

    @Test
    public void followsTheDownloadServicesStatusAndSendsItsCancel() {
        Application app = RuntimeEnvironment.getApplication();
        List<Integer> received = new ArrayList<>();
        // Answers as DownloadService does: a new receiver gets the status, a finished map copy
        // that waits for the next start gets setNewMap.
        Messenger service = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add(msg.what);
                if (msg.what != 7) return;
                try {
                    Message status = Message.obtain(null, 0);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isDownloading", true);
                    status.setData(bundle);
                    msg.replyTo.send(status);
                    Message newMap = Message.obtain(null, 18);
                    Bundle flag = new Bundle();
                    flag.putBoolean("setNewMap", true);
                    newMap.setData(flag);
                    msg.replyTo.send(newMap);
                } catch (RemoteException e) {
                    throw new AssertionError(e);
                }
            }
        });
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, "com.tortafen.service.DownloadService"), service.getBinder());

        NetworkMonitor monitor = new NetworkMonitor();
        assertFalse(monitor.isRunning());
        monitor.register(app);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(monitor.isRunning());
        assertTrue(monitor.isDownloading());
        assertTrue(monitor.isRestartRequired());

        monitor.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(monitor.isDownloading());
        assertEquals(Integer.valueOf(19), received.get(received.size() - 1));
    }
}
