/*
 * Drives registration and login through the register page's buttons against the shared
 * TrackingServer. Each helper fills the fields, calls the click handler with a null view and waits
 * for the toast the click ends with. The checks then read that toast, the server's account map and
 * the saved preferences. The server outlives each test instance, so every instance makes a login
 * of its own.
 */
package ru.calvimex.antmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppConfig;

/** Register and log in through the register page against the stand-in server. */
public class LoginTest extends AppTest {
    /**
     * The value the server holds for an account registered with the password secret, as the
     * register test shows; the login test seeds it directly.
     */
    private static final String SECRET_MD5 = "5eb65d433a752f20d1da4eb86c784c8a";
    private final String login = "user" + System.nanoTime();

    private void fill(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String register(String name, String pass, String retry) throws InterruptedException {
        fill(R.id.edtRegDeviceName, "car");
        fill(R.id.edtNewLogin, name);
        fill(R.id.edtNewPassword, pass);
        fill(R.id.edtNewPasswordRetry, retry);
        activity.OnClickRegisterNewLogin(null);
        return outcome();
    }

    private String login(String pass) throws InterruptedException {
        fill(R.id.edtDeviceName, "car");
        fill(R.id.edtEnterLogin, login);
        fill(R.id.edtEnterPassword, pass);
        activity.OnClickLogin(null);
        return outcome();
    }

    /**
     * Polls up to 100 times, idling the main looper on each pass so a toast posted from another
     * thread gets shown. The first pass does not sleep and the rest sleep 50 ms, about 5 s in all.
     */
    private String outcome() throws InterruptedException {
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() == 0; i++) {
            Thread.sleep(i == 0 ? 0 : 50);
            idle();
        }
        String text = ShadowToast.getTextOfLatestToast();
        // Without the reset, shownToastCount stays above 0 and the next call would return the old
        // toast at once.
        ShadowToast.reset();
        return text;
    }

    private String string(int id) {
        return activity.getString(id);
    }

    @Test
    public void registerCreatesAccountOnlyFromValidFieldsWithLicense() throws Exception {
        launch();
        startService();
        // The register button is enabled only while the license toggle is on; the second click at
        // the end turns it off again.
        assertFalse(activity.findViewById(R.id.btnRegister).isEnabled());
        activity.findViewById(R.id.tbLicense).performClick();
        assertTrue(activity.findViewById(R.id.btnRegister).isEnabled());
        // An empty login and mismatched passwords are both refused and create no account.
        assertEquals(string(R.string.EnterLogin), register("", "secret", "secret"));
        assertEquals(string(R.string.PasswordNotMatch), register(login, "secret", "secrex"));
        assertFalse(server.accounts.containsKey(login));
        assertEquals(string(R.string.RegisterOk), register(login, "secret", "secret"));
        assertEquals(SECRET_MD5, server.accounts.get(login));
        // A second registration of the same login is refused and keeps the first hash.
        assertEquals(string(R.string.LoginTaken), register(login, "other", "other"));
        assertEquals(SECRET_MD5, server.accounts.get(login));
        activity.findViewById(R.id.tbLicense).performClick();
        assertFalse(activity.findViewById(R.id.btnRegister).isEnabled());
    }

    @Test
    public void loginAuthorizesStoresAndLaterSendsStoredHash() throws Exception {
        server.accounts.put(login, SECRET_MD5);
        launch();
        startService();
        // A wrong password leaves the service unauthorized and saves nothing to the preferences.
        assertEquals(string(R.string.WrongPassword), login("guess"));
        assertFalse(MainService.isAuthorized);
        assertFalse(prefs().contains("Login"));
        assertEquals(string(R.string.LoginOk), login("secret"));
        assertTrue(MainService.isAuthorized);
        assertEquals(login, prefs().getString("Login", ""));
        assertEquals(SECRET_MD5, prefs().getString("PasswordMD5", ""));
        assertEquals("car", prefs().getString("DeviceName", ""));
        assertEquals(AppConfig.pageAfterLogin, activity.pager.getCurrentItem());

        // A fresh activity shows a fixed text in the password field rather than what was typed.
        // Logging in again from the saved preferences still succeeds.
        launch();
        assertEquals("QcsrFG1", text(R.id.edtEnterPassword));
        activity.OnClickLogin(null);
        assertEquals(string(R.string.LoginOk), outcome());
        assertEquals(0, MainService.loginResult);
    }

    private void bothButtonsWarn(int notice) throws InterruptedException {
        assertEquals(string(notice), register(login, "secret", "secret"));
        assertEquals(string(notice), login("secret"));
        assertFalse(server.accounts.containsKey(login));
        assertFalse(prefs().contains("Login"));
    }

    /**
     * Tests three failures in turn: no service created yet; a port whose socket was already
     * closed, so nothing listens; and a listener that greets with a line of another protocol. Each
     * must end in its own notice and change nothing.
     */
    @Test
    public void withoutServiceOrReadyServerButtonsOnlyWarn() throws Exception {
        launch();
        activity.findViewById(R.id.tbLicense).performClick();
        bothButtonsWarn(R.string.ServiceIsStoped);
        startService();
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            AppConfig.serverPort = closed.getLocalPort();
        }
        bothButtonsWarn(R.string.NoConnectWithServer);
        try (ServerSocket other = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            AppConfig.serverPort = other.getLocalPort();
            // Accepts one connection and writes a single line; the exception raised when the
            // socket closes at the end of the try block is ignored.
            Thread greeter = new Thread(() -> {
                try {
                    OutputStream out = other.accept().getOutputStream();
                    out.write("SSH-2.0-other\n".getBytes(StandardCharsets.UTF_8));
                    out.flush();
                } catch (Exception ex) {
                    // closed
                }
            });
            greeter.start();
            bothButtonsWarn(R.string.NoInitialServer);
        }
    }

    @Test
    public void helpButtonsOpenRegisterPageAtItsParts() {
        launch();
        activity.OnClickRegisterFromHelp(null);
        assertEquals(AppConfig.pageRegister, activity.pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.edtRegDeviceName).isFocused());
        assertTrue(activity.findViewById(R.id.scrollViewRegister).getScrollY() > 0);
        // The pager is moved back to help first, so the second call has to switch the page again.
        activity.pager.setCurrentItem(AppConfig.pageHelp);
        activity.OnClickEnterFromHelp(null);
        assertEquals(AppConfig.pageRegister, activity.pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.edtDeviceName).isFocused());
        assertEquals(0, activity.findViewById(R.id.scrollViewRegister).getScrollY());
    }
}
