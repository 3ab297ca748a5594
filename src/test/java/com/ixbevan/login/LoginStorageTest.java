/*
 * Robolectric checks of what login keeps on the device, each run against the test application
 * context. The first test drives LoginStorage.saveLoginName and removeLoginName and reads the
 * resulting order back through AccountAssist.getLoginNameList. The second checks where
 * saveValueWithBackup puts its backup and that loadValue ignores a same-named file on external
 * storage. The third points CommonUtils.cacheImage at a local socket server whose replies either
 * carry no length or stop short, and expects no cached image.
 */
package com.ixbevan.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.os.Environment;

import com.ixbevan.login.core.AccountAssist;
import com.ixbevan.login.core.CommonUtils;
import com.ixbevan.login.core.LoginStorage;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** What login keeps on the device: the saved name list that auto-login and the account list read, backups, images. */
@RunWith(RobolectricTestRunner.class)
public class LoginStorageTest {
    @Test
    public void namesAreMovedAndRemovedWholeNotByPrefix() {
        Context context = RuntimeEnvironment.getApplication();
        LoginStorage.saveLoginName(context, "acc");
        LoginStorage.saveLoginName(context, "acc2");
        // Saving "acc" again moves it to the front instead of adding a second entry, so the list
        // reads [acc, acc2] and not [acc, acc2, acc].
        LoginStorage.saveLoginName(context, "acc");
        assertEquals(Arrays.asList("acc", "acc2"), AccountAssist.getLoginNameList(context));
        // "acc2" begins with "acc", so this removal must match whole names; only the exact entry
        // may go.
        LoginStorage.removeLoginName(context, "acc");
        assertEquals(Arrays.asList("acc2"), AccountAssist.getLoginNameList(context));
    }

    @Test
    public void theBackupStaysInTheAppsOwnFolderAndASharedFileIsNotRead() {
        Context context = RuntimeEnvironment.getApplication();
        // The card is mounted and its folder created so that a write to it could succeed;
        // otherwise the absence check below would pass for the wrong reason.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File card = Environment.getExternalStorageDirectory();
        card.mkdirs();
        LoginStorage.saveValueWithBackup(context, "k", "kept");
        assertFalse(new File(card, context.getPackageName() + "_k").exists());
        // After the primary value is removed, loadValue still returns "kept", so it is recovered
        // from a backup that is not under the card root.
        LoginStorage.removeValue(context, "k");
        assertEquals("kept", LoginStorage.loadValue(context, "k"));

        // A file in the card-root "<package>_<key>" form, encrypted the same way, must be ignored:
        // loadValue for k2 returns "".
        CommonUtils.writeFile(new File(card, context.getPackageName() + "_k2").getPath(), CommonUtils.encryptDefault("put"));
        assertEquals("", LoginStorage.loadValue(context, "k2"));
    }

    @Test
    public void anImageReplyWithoutLengthOrCutShortIsNoCachedImage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick any free port, with a backlog of 5, bound to loopback only.
        final ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            while (true) {
                try (Socket socket = server.accept()) {
                    // Only the request line is read; the path ("chunked.png" or "cut.png") picks
                    // the reply.
                    boolean chunked = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine().contains("chunked");
                    // The chunked reply is complete but gives no Content-Length, while the other
                    // declares 9999 bytes and sends only 4.
                    socket.getOutputStream().write(("HTTP/1.1 200 OK\r\n" + (chunked
                            ? "Transfer-Encoding: chunked\r\n\r\n4\r\npart\r\n0\r\n\r\n" : "Content-Length: 9999\r\n\r\npart")).getBytes());
                    // The pause lets the client read the partial reply before the connection is
                    // dropped.
                    Thread.sleep(300);
                    socket.setSoLinger(true, 0); // the connection breaks mid-download
                } catch (Exception e) {
                    // accept throws once the server socket is closed at the end of the test, which
                    // ends this loop.
                    return;
                }
            }
        });
        // A daemon thread cannot keep the JVM alive if it is still blocked in accept.
        thread.setDaemon(true);
        thread.start();
        String url = "http://localhost:" + server.getLocalPort() + "/";
        // An empty string is what cacheImage returns when no image was cached.
        assertEquals("", CommonUtils.cacheImage(context, url + "chunked.png", null));
        assertEquals("", CommonUtils.cacheImage(context, url + "cut.png", null));
        // No partial file may be left under the app's img folder after the cut-short download.
        assertFalse(new File("/data/data/" + context.getPackageName() + "/img/cut.png").exists());
        server.close();
    }
}
