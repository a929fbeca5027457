/*
 * Checks QR-code login: opening QrcodeLoginDialog from the login dialog, refreshing the code by
 * tapping it, going back, and confirming the shown key through the server so that the game gets
 * that account. AccountRun supplies the start, wait and idle helpers, and finish ends the run
 * together with the server.
 */
package com.obvivan.sdk.ui;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.obvivan.sdk.utils.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformServer;
import standin.TestHost;

import static com.obvivan.sdk.ui.AccountRun.*;
import static org.junit.Assert.*;
import static standin.Player.*;

@RunWith(RobolectricTestRunner.class)
public class QrcodeLoginDialogTest {

    private PlatformServer server;

    @Before
    public void setUp() {
        server = TestHost.startServer();
    }

    @After
    public void tearDown() {
        finish(server);
    }

    /** Dialog 11 from the login dialog's QR button, once it draws a new key. */
    private QrcodeLoginDialog qr(LoginDialog d) {
        // The previous key is kept so that the wait below ends only once a new key exists and is
        // drawn as a bitmap; later confirms then use the code on screen.
        String before = server.lastQrcodeKey();
        tap(d, "obvivan_qrcode_btn_close");
        QrcodeLoginDialog q = waitFor(QrcodeLoginDialog.class);
        ImageView code = view(q, "iv_qrcode");
        idleUntil(() -> server.lastQrcodeKey() != null && !server.lastQrcodeKey().equals(before)
                && code.getDrawable() instanceof BitmapDrawable, 5000);
        return q;
    }

    @Test
    public void aPhoneConfirmingTheCodeLogsThatAccountIn() throws Exception {
        server.addAccount("jack", "pw-jack", "13500000001");
        LoginDialog d = login(start(), LoginDialog.class);
        QrcodeLoginDialog q = qr(d);
        // The QR dialog replaces the login dialog rather than opening over it.
        assertFalse(d.isShowing());
        String first = server.lastQrcodeKey();
        tap(q, "iv_qrcode");
        // Tapping the image makes the dialog fetch a new key.
        idleUntil(() -> !first.equals(server.lastQrcodeKey()), 5000);
        assertNotEquals(first, server.lastQrcodeKey());
        // The server refuses a key it never issued.
        assertFalse(server.confirmQrcode("unknown", "jack"));

        tap(q, "obvivan_qrcode_btn_close");
        d = waitFor(LoginDialog.class);
        assertFalse(q.isShowing());

        q = qr(d);
        // Confirming the key now shown logs jack in, closes the QR dialog and leaves no dialog
        // showing.
        assertTrue(server.confirmQrcode(server.lastQrcodeKey(), "jack"));
        gameGot(server, "jack");
        assertFalse(q.isShowing());
        assertTrue(UserManager.getInstance().isLogin());
        assertNull(showing(Dialog.class));
    }
}
