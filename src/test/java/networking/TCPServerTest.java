/*
 * Tests the TLS server's line protocol. A single TCPServer thread is started for the whole class
 * on a free port, and it keeps running across tests while setUp resets HIDSApp before each one.
 * Each Connection accepts any server certificate and logs in through the [sendID]/[ID] and
 * [sendPASS]/[PASS] exchange. The tests then send [SYSINFO] and [DATA] lines and check the replies
 * and the rows stored in the detector that the login created. Further tests check that three wrong
 * passwords and a second login under an ID that is already connected get [loginFAIL].
 */
package networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hids.HIDSApp;
import hids.TestSupport;

import torlaLio.DataStructure;
import torlaLio.DataStructureRow;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class TCPServerTest {

    /**
     * The six groups are separated by |#| and hold 5, 5, 15, 10, 10 and 11 values. The test
     * expects the second CPU value to become percentIdleTime, and the last ACCESS and LOG values
     * to become changesUsers and otherEvents.
     */
    static final String SAMPLE = "|#|[CPU]300;85;2;5;8|#|[HDD]5;5;90;40;30|#|[ACCESS]1;2;3;4;5;6;7;8;9;10;11;12;13;14;15"
            + "|#|[NETWORK]200;120;80;30;1;5;3;2;300;50|#|[SYSTEM]3000;200;400;250;150;1500;80;2;1;1|#|[LOG]1;2;0;3;10;1;2;20;5;0;1";
    static int port;

    /** Úložiště klíčů hids v pracovním adresáři s heslem z HIDS_KEYSTORE_PASS, jak ho čte TCPServer, a server na volném portu. */
    @BeforeClass
    public static void startServer() throws Exception {
        // keytool reads both passwords from the HIDS_KEYSTORE_PASS environment variable, so it
        // must be set. The key store file is generated only once, and waitFor lets it finish
        // before the server starts.
        if (!new File("hids").exists()) {
            new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "hids",
                    "-keyalg", "RSA", "-dname", "CN=localhost", "-storetype", "JKS", "-keystore", "hids",
                    "-storepass:env", "HIDS_KEYSTORE_PASS", "-keypass:env", "HIDS_KEYSTORE_PASS").inheritIO().start().waitFor();
        }
        // Binding port 0 lets the system pick a free port, which is read and released for the
        // server to use.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Thread server = new Thread(new TCPServer(port));
        server.setDaemon(true);
        server.start();
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    static class Connection {
        final Socket socket;
        final BufferedReader in;
        final PrintWriter out;

        Connection() throws Exception {
            SSLContext context = SSLContext.getInstance("TLS");
            // Every certificate chain is accepted, so the self-signed key generated above is
            // enough.
            context.init(null, new TrustManager[]{new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] chain, String authType) { }
                public void checkServerTrusted(X509Certificate[] chain, String authType) { }
                public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
            }}, null);
            Socket s = null;
            // The server thread may not be listening yet. Each refused connection is retried after
            // 100 ms, and the 52nd refusal (i = 51) is rethrown, after about five seconds.
            for (int i = 0; s == null; i++) {
                try {
                    s = context.getSocketFactory().createSocket("localhost", port);
                } catch (java.net.ConnectException e) {
                    if (i > 50) throw e;
                    Thread.sleep(100);
                }
            }
            socket = s;
            // A reply that never comes fails after ten seconds instead of hanging the test.
            socket.setSoTimeout(10000);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            // Autoflush makes each println reach the server at once.
            out = new PrintWriter(socket.getOutputStream(), true);
        }

        String answer(String line) throws Exception {
            out.println(line);
            return in.readLine();
        }

        /**
         * Each password is sent only while the server keeps asking for one. If the server still
         * asks after the last password, the next line is returned. With no passwords, as in the
         * second pc3 login, a [sendPASS] reply to the ID makes login return the line after it.
         */
        String login(String ID, String... passwords) throws Exception {
            assertEquals("[sendID]", in.readLine());
            String reply = answer("[ID]" + ID);
            for (String p : passwords) {
                if (!reply.equals("[sendPASS]")) break;
                reply = answer("[PASS]" + p);
            }
            return reply.equals("[sendPASS]") ? in.readLine() : reply;
        }
    }

    @Test
    public void loggedInClientSendsSystemInfoAndSamples() throws Exception {
        Connection c = new Connection();
        assertEquals("[loginOK]", c.login("pc1", "pass"));
        assertEquals("[sendSYSINFO]", c.in.readLine());
        // The detector for pc1 is expected to exist right after login.
        assertEquals(1, HIDSApp.detectors.size());
        DataStructure data = HIDSApp.detectors.get(0).data;
        assertEquals("pc1", data.ID);

        c.out.println("[SYSINFO]Linux;64;user;org;tester;local;stroj1;8192;4;2400.5;cpu");
        assertEquals("[ACK]7", c.answer("[DATA][MSGID]7|#|[TIMESTAMP]01.02.2026|10:15" + SAMPLE));
        assertEquals("stroj1", data.systemInfo.pcName);
        assertEquals(2400.5, data.systemInfo.cpuClock, 0);
        DataStructureRow row = data.inputData.get(0);
        assertEquals(7, row.id);
        assertEquals(85, row.cpu.percentIdleTime, 0);
        assertEquals(15, row.access.changesUsers, 0);
        assertEquals(1, row.log.otherEvents, 0);

        // This message has a new id but the same timestamp as the accepted message 7. It is
        // expected to get [NACK]8 and add no row.
        assertEquals("[NACK]8", c.answer("[DATA][MSGID]8|#|[TIMESTAMP]01.02.2026|10:15" + SAMPLE));
        // vadné vzorky se odmítnou bez odpovědi a spojení slouží dál
        c.out.println("[DATA][MSGID]9|#|[TIMESTAMP]01.02.2026|10:16|#|[CPU]1;2");
        // The timestamp here cannot be parsed as a date.
        c.out.println("[DATA][MSGID]10|#|[TIMESTAMP]zitra" + SAMPLE);
        // Messages 9 and 10 must get no reply at all. Otherwise this readLine would see their
        // reply instead of [ACK]11.
        assertEquals("[ACK]11", c.answer("[DATA][MSGID]11|#|[TIMESTAMP]01.02.2026|10:17" + SAMPLE));
        // Only messages 7 and 11 are stored.
        assertEquals(2, data.inputData.size());
        c.out.println("[bye]");
    }

    @Test
    public void threeWrongPasswordsFail() throws Exception {
        assertEquals("[loginFAIL]", new Connection().login("pc2", "a", "b", "c"));
        // A failed login must not create a detector.
        assertTrue(HIDSApp.detectors.isEmpty());
    }

    @Test
    public void secondConnectionUnderConnectedIdFails() throws Exception {
        Connection first = new Connection();
        assertEquals("[loginOK]", first.login("pc3", "pass"));
        assertEquals("[loginFAIL]", new Connection().login("pc3"));
        first.out.println("[bye]");
    }
}
