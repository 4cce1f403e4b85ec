// Stand-in for the browser's Java Plug-in, which no longer runs here: hosts CertApplet in a Frame and
// answers its getParameter from name=value arguments, e.g. pkcs11Module=/usr/lib/softhsm/libsofthsm2.so.
package plugin;

import app.cib.cert.applet.CertApplet;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class AppletHost implements AppletStub {
    private final Map<String, String> parameters = new HashMap<>();
    private final Applet applet;

    public AppletHost(Applet applet, String... nameValues) {
        for (String nameValue : nameValues) {
            int eq = nameValue.indexOf('=');
            parameters.put(nameValue.substring(0, eq), nameValue.substring(eq + 1));
        }
        this.applet = applet;
        applet.setStub(this);
    }

    public static void main(String[] args) {
        CertApplet applet = new CertApplet();
        new AppletHost(applet, args);
        applet.init();
        applet.start();
        Frame frame = new Frame("CertApplet");
        frame.add(applet);
        frame.pack();
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) { System.exit(0); }
        });
        frame.setVisible(true);
    }

    /**
     * This always gives true, while the Java Plug-in reports an applet as active only from just
     * before start until just before stop.
     */
    public boolean isActive() { return true; }

    /**
     * This gives null, whereas the Plug-in returns the URL of the hosting page.
     */
    public URL getDocumentBase() { return null; }

    public URL getCodeBase() { return null; }

    public String getParameter(String name) { return parameters.get(name); }

    public AppletContext getAppletContext() { return null; }

    public void appletResize(int width, int height) { applet.setSize(width, height); }
}
