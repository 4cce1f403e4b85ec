/*
 * Runs CertApplet end to end against a SoftHSM PKCS#11 library while a daemon thread plays the
 * user. Every 50 ms that thread scans the windows on the Swing event thread and answers each
 * showing selection or PIN dialog from the answers queue; any other dialog has its message
 * recorded and is closed. Each test queues its answers and then asserts on the returned values,
 * the captured output and the recorded messages.
 */
package app.cib.cert.applet;

import static org.junit.jupiter.api.Assertions.*;

import app.cib.cert.utils.Utils;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import plugin.AppletHost;

/** Runs in the card folder that stubs/make-card.sh made (see pom.xml), under Xvfb. */
class CertAppletTest {
    static final String MODULE = "/usr/lib/softhsm/libsofthsm2.so", PIN = "1234";
    static final String USER1 = "CN=Test User 1, O=Test Bank", USER2 = "CN=Test User 2, O=Test Bank";
    /**
     * answerDialogs compares answers by identity, so only this object, and never a string, means
     * Cancel.
     */
    static final Object CANCEL = new Object();
    // the user's answers, one a dialog: the PIN, the subject to pick, or CANCEL; and the error messages shown
    static final Queue<Object> answers = new ConcurrentLinkedQueue<>();
    static final List<Object> messages = new CopyOnWriteArrayList<>();
    CertApplet applet;

    @BeforeAll
    static void startUser() {
        Thread user = new Thread(() -> {
            while (true) {
                try {
                    Thread.sleep(50);
                    // invokeAndWait runs the scan on the event thread, where Swing components may
                    // be touched; any exception is printed and the loop goes on.
                    SwingUtilities.invokeAndWait(CertAppletTest::answerDialogs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        user.setDaemon(true);
        user.start();
    }

    static void answerDialogs() {
        for (Window window : Window.getWindows()) {
            // Disposed or hidden windows can still be listed by getWindows, so they are skipped.
            if (!window.isShowing()) continue;
            if (window instanceof Form_SelectCert) {
                Form_SelectCert form = (Form_SelectCert) window;
                // remove throws NoSuchElementException when a dialog shows with no answer queued;
                // the user thread prints it and tries again 50 ms later.
                Object answer = answers.remove();
                if (answer == CANCEL) {
                    form.jButtonCancel.doClick();
                    continue;
                }
                // Form_InputPin is a Form_SelectCert too, so the PIN case is told apart here: the
                // PIN goes into the password field, while a subject is picked in the combo box.
                if (form instanceof Form_InputPin) ((Form_InputPin) form).jPasswordField1.setText((String) answer);
                else form.jComboBox1.setSelectedItem(answer);
                form.jButtonOK.doClick();
            } else if (window instanceof JDialog) {
                // Any other showing JDialog is taken for a message box whose content pane holds a
                // JOptionPane first.
                messages.add(((JOptionPane) ((JDialog) window).getContentPane().getComponent(0)).getMessage());
                window.dispose();
            }
        }
    }

    @BeforeEach
    void startApplet() {
        answers.clear();
        messages.clear();
        applet = startApplet(MODULE);
    }

    static CertApplet startApplet(String module) {
        CertApplet applet = new CertApplet();
        new AppletHost(applet, "pkcs11Module=" + module);
        applet.init();
        return applet;
    }

    static String stdout(Runnable job) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            job.run();
        } finally {
            System.setOut(old);
        }
        return out.toString();
    }

    static X509Certificate decode(String certHex) {
        CertReader certReader = new CertReader();
        certReader.decodeUserCert(certHex);
        return certReader.getUserCert();
    }

    @Test
    void startLoadsTheModuleAndShowsTheButton() {
        assertTrue(stdout(() -> startApplet(MODULE)).contains("Load module sucessfully"));
        assertEquals("Select Cert", applet.jButton1.getText());
    }

    // after init()'s loadModule: the module is initialized again in this JVM
    @Test
    void theButtonSelectsACertificate() {
        // Queues the PIN for the login dialog, then USER2 for the certificate dialog.
        answers.addAll(List.of(PIN, USER2));
        assertTrue(stdout(applet.jButton1::doClick).contains("return value = 0"));
        assertEquals(USER2, decode(applet.getCert()).getSubjectX500Principal().toString());
        assertEquals(USER2, applet.getCertInfo(0));
        assertEquals(decode(applet.getCert()).getSerialNumber().toString(16), applet.getCertInfo(2));
        assertNull(applet.getCertInfo(5));
    }

    @Test
    void signsAndVerifiesWithTheChosenKey() {
        answers.addAll(List.of(PIN, USER2));
        String signature = applet.signData("abc");
        X509Certificate cert = decode(applet.getCert());
        assertEquals(USER2, cert.getSubjectX500Principal().toString());
        assertEquals(0, applet.verifyData(cert, "abc", signature));
        assertEquals(1, applet.verifyData(cert, "abd", signature));
        // The expected codes are 0 for a match, 1 for altered data, and 2 for a signature that is
        // not hex.
        assertEquals(2, applet.verifyData(cert, "abc", "not hex"));
    }

    @Test
    void signsSeveralTextsWithOneLogin() {
        answers.addAll(List.of(PIN, USER1));
        String[] signatures = Utils.splitStr(applet.signMultiData("one<$>two<$>three"), "<$>");
        X509Certificate cert = decode(applet.getCert());
        assertEquals(3, signatures.length);
        assertEquals(0, applet.verifyData(cert, "three", signatures[2]));
        // An empty queue shows that the login and selection dialogs were answered only once for
        // all three texts.
        assertTrue(answers.isEmpty());
    }

    @Test
    void mainSignsSelectsAndVerifies() {
        answers.addAll(List.of(PIN, USER1, PIN, USER1));
        String out = stdout(() -> CertApplet.main(new String[0]));
        // (?s) lets .* span lines, and 512 hex digits make a 256-byte signature.
        assertTrue(out.matches("(?s)Signature: [0-9A-F]{512}\n.*Verify Result: 1\n.*"), out);
    }

    @Test
    void aWrongPinOrACancelShowsTheError() {
        // The wrong PIN "0000" must give the login message, and each of the three CANCEL answers a
        // "Cancelled by the user" message.
        answers.addAll(List.of("0000", CANCEL, PIN, CANCEL, CANCEL));
        assertNull(applet.signData("abc"));
        assertEquals(-1, applet.selCert());
        assertNull(applet.signData("abc"));
        assertNull(applet.signMultiData("a<$>b"));
        assertEquals(List.of("Login to the smart card failed: check your PIN",
                "Cancelled by the user", "Cancelled by the user", "Cancelled by the user"), messages);
    }

    @Test
    void aMissingModuleFails() {
        // Reassigns the field, so the following selCert runs on the applet whose module failed to
        // load.
        assertTrue(stdout(() -> applet = startApplet("/nonexistent.so")).contains("Failed to load module"));
        assertEquals(-1, applet.selCert());
        assertEquals(List.of("The smart card driver (PKCS#11 module) could not be loaded"), messages);
    }

    @Test
    void hexRoundTrip() {
        // -1 is byte FF and 127 is 7F; the output is uppercase, and parsing accepts lowercase.
        byte[] bytes = {0, 15, -1, 127};
        assertEquals("000FFF7F", Utils.bytes2HexStr(bytes));
        assertArrayEquals(bytes, Utils.hexStr2Bytes("000fff7f"));
    }
}
