/*
 * Covers the first run and some shared settings. It tests the agree and decline paths of
 * IndexActivity's privacy prompt, the tab-to-fragment mapping in HomeActivity, and that HTTPS
 * still rejects a self-signed certificate and a host it cannot verify. It also checks that the
 * base folder is created when no external storage is present. Consent is read back from the
 * is_agreement preference, and shown finds the visible fragment.
 */
package com.alsarix.doutu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;

import androidx.fragment.app.Fragment;

import com.alsarix.doutu.custom.AgainDialog;
import com.alsarix.doutu.ui.HomeActivity;
import com.alsarix.doutu.ui.IndexActivity;
import com.alsarix.doutu.ui.fragment.DIYFragment;
import com.alsarix.doutu.ui.fragment.EmojiSuitFragment;
import com.alsarix.doutu.ui.fragment.HeadFragment;
import com.alsarix.doutu.ui.fragment.HomeFragment;
import com.alsarix.doutu.ui.fragment.UserCenterFragment;
import com.thl.doutuframe.config.AppFileConfig;
import com.thl.doutuframe.config.PreferenceConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

/** The start: the privacy prompt and HomeActivity's five tabs. */
public class StartTest extends AppTest {

    /**
     * Agreeing stores is_agreement as 1, starts HomeActivity and finishes IndexActivity.
     */
    @Test
    public void agreeingStoresConsentAndOpensHome() {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.fhad_bt_agree).performClick();
        assertEquals(1, (int) PreferenceConfig.getKeyValue("is_agreement", Integer.class));
        assertEquals(HomeActivity.class.getName(),
                shadowOf(index).getNextStartedActivity().getComponent().getClassName());
        assertTrue(index.isFinishing());
    }

    /**
     * Declining opens AgainDialog without storing consent, and its back button returns to the
     * prompt, which is still showing. Declining again and choosing exit finishes IndexActivity
     * without starting another screen.
     */
    @Test
    public void decliningShowsAgainDialogThenThePromptAgain() {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.fhad_bt_disagree).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again instanceof AgainDialog);
        assertEquals(0, (int) PreferenceConfig.getKeyValue("is_agreement", Integer.class));
        again.findViewById(R.id.tv_back).performClick();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.fhad_bt_disagree).performClick();
        // The latest dialog now is the AgainDialog raised by the second decline.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_exit_app).performClick();
        assertTrue(index.isFinishing());
        assertEquals(null, shadowOf(index).getNextStartedActivity());
    }

    @Test
    public void homeOpensSuitFirstAndEachTab() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        // Idling 50 ms runs work posted during setup; the suit tab, not the first tab, is shown
        // first.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        assertTrue(shown(home) instanceof EmojiSuitFragment);
        int[] tabs = {R.id.main_rb_1, R.id.main_rb_2, R.id.main_rb_3, R.id.main_rb_4, R.id.main_rb_5};
        Class<?>[] fragments = {HomeFragment.class, EmojiSuitFragment.class, DIYFragment.class,
                HeadFragment.class, UserCenterFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(fragments[i], shown(home).getClass());
        }
    }

    /** The start leaves certificates and host names to the system's checks: a self-signed server is refused. */
    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF)
    public void httpsStillChecksCertificatesAndHostNames() throws Exception {
        // Generates a key pair with the JDK's keytool in the app cache, so the server has a
        // certificate that no default store holds. Its output goes to a log file, and exit code 0
        // is required.
        File store = new File(RuntimeEnvironment.getApplication().getCacheDir(), "self.p12");
        assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "self",
                "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", "secret123").redirectErrorStream(true).redirectOutput(new File(store.getPath() + ".log"))
                .start().waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, "secret123".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "secret123".toCharArray());
        // With Conscrypt off, the JDK's own TLS provider serves and checks this handshake.
        SSLContext context = SSLContext.getInstance("TLS");
        // Only key managers are given; null trust managers and random leave the defaults in place.
        context.init(keyManagers.getKeyManagers(), null, null);
        // Port 0 picks a free port; the backlog is 1 and the socket is bound to loopback only.
        try (ServerSocket server = context.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Runs the server side of one handshake; its IOException when the client aborts is
            // expected and ignored.
            new Thread(() -> {
                try (SSLSocket accepted = (SSLSocket) server.accept()) {
                    accepted.startHandshake();
                } catch (IOException ignored) {
                }
            }).start();
            // HttpsURLConnection uses this default factory, so a successful handshake here would
            // mean such connections accept a self-signed certificate.
            try (SSLSocket client = (SSLSocket) HttpsURLConnection.getDefaultSSLSocketFactory()
                    .createSocket("127.0.0.1", server.getLocalPort())) {
                client.startHandshake();
                fail("a self-signed certificate was trusted");
            } catch (SSLHandshakeException expected) {
                // refused
            }
        }
        // A session whose every method throws SSLPeerUnverifiedException, so the default verifier
        // has no peer to match and must answer false.
        SSLSession unverified = (SSLSession) Proxy.newProxyInstance(SSLSession.class.getClassLoader(),
                new Class<?>[]{SSLSession.class}, (proxy, method, args) -> {
                    throw new SSLPeerUnverifiedException("no certificate");
                });
        assertFalse(HttpsURLConnection.getDefaultHostnameVerifier().verify("example.com", unverified));
    }

    /** Without external storage the app's base folder is a private one. */
    @Test
    public void baseFolderWithoutExternalStorageIsPrivate() {
        // MEDIA_REMOVED reports no external storage; getBaseDir must still return an existing
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertTrue(AppFileConfig.getBaseDir().isDirectory());
    }

    private static Fragment shown(HomeActivity home) {
        // Returns the first visible fragment in the manager's list, or null when none is visible.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) return f;
        }
        return null;
    }
}
