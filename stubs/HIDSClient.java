/*
 * STAND-IN: zastupuje agenta monitorovaného počítače, který není součástí tohoto projektu.
 * Mluví řádkovým protokolem serveru networking.TCPServer přes TLS a posílá generované vzorky
 * (ustálená základní úroveň s malým šumem, posledních K vzorků daleko od ní).
 * Důvěřuje jakémukoli certifikátu serveru, protože server používá self-signed certifikát: jen pro zkoušky.
 *
 * Použití: java stubs/HIDSClient.java <id> <heslo> <počet> [anomálií=0] [první=0] [port=3001]
 *   první = pořadí prvního vzorku (číslo zprávy a minuta časové značky od 01.01.2026 00:00)
 */

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class HIDSClient {

    // základní úrovně skupin v pořadí, v jakém je čte TCPServer.processInput
    static final double[] CPU = {300, 85, 2, 5, 8};
    static final double[] HDD = {5, 5, 90, 40, 30};
    static final double[] ACCESS = {20, 2, 5, 30, 60, 10, 25, 15, 35, 12, 22, 40, 50, 30, 45};
    static final double[] NETWORK = {200, 120, 80, 30, 1, 5, 3, 2, 300, 50};
    static final double[] SYSTEM = {3000, 200, 400, 250, 150, 1500, 80, 2, 1, 1};
    static final double[] LOG = {1, 2, 0, 3, 10, 1, 2, 20, 5, 0, 1};

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.out.println("Použití: java stubs/HIDSClient.java <id> <heslo> <počet> [anomálií=0] [první=0] [port=3001]");
            return;
        }
        String id = args[0];
        String password = args[1];
        int count = Integer.parseInt(args[2]);
        int anomalies = args.length > 3 ? Integer.parseInt(args[3]) : 0;
        int first = args.length > 4 ? Integer.parseInt(args[4]) : 0;
        int port = args.length > 5 ? Integer.parseInt(args[5]) : 3001;

        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[]{new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {}
            public void checkServerTrusted(X509Certificate[] chain, String authType) {}
            public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        }}, null);
        try (SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket("localhost", port)) {
            socket.setSoTimeout(30000);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true);

            String line;
            while ((line = in.readLine()) != null && !line.equals("[sendSYSINFO]")) {
                if (line.equals("[sendID]")) out.println("[ID]" + id);
                if (line.equals("[sendPASS]")) out.println("[PASS]" + password);
                if (line.equals("[loginFAIL]")) {
                    System.out.println("[loginFAIL]");
                    return;
                }
            }
            if (line == null) {
                System.out.println("Server ukončil spojení");
                return;
            }
            out.println("[SYSINFO]Linux;64;" + id + ";Security;tester;local;" + id + "-pc;8192;4;2400.0;Stand-in CPU");

            Random random = new Random(first);
            SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy'|'HH:mm", Locale.ROOT);
            long start = new SimpleDateFormat("dd.MM.yyyy HH:mm").parse("01.01.2026 00:00").getTime();
            int acks = 0, nacks = 0;
            for (int i = first; i < first + count; i++) {
                boolean anomaly = i >= first + count - anomalies;
                out.println("[DATA][MSGID]" + i
                        + "|#|[TIMESTAMP]" + format.format(new Date(start + i * 60000L))
                        + "|#|[CPU]" + sample(CPU, anomaly, random)
                        + "|#|[HDD]" + sample(HDD, anomaly, random)
                        + "|#|[ACCESS]" + sample(ACCESS, anomaly, random)
                        + "|#|[NETWORK]" + sample(NETWORK, anomaly, random)
                        + "|#|[SYSTEM]" + sample(SYSTEM, anomaly, random)
                        + "|#|[LOG]" + sample(LOG, anomaly, random));
                while ((line = in.readLine()) != null && !line.startsWith("[ACK]") && !line.startsWith("[NACK]")) {
                    // jiné zprávy serveru se přeskočí
                }
                if (line == null) break;
                if (line.startsWith("[ACK]")) acks++; else nacks++;
            }
            out.println("[bye]");
            System.out.println("[ACK]: " + acks + ", [NACK]: " + nacks);
        }
    }

    /**
     * Hodnoty skupiny kolem základní úrovně s šumem ±3 %; anomálie posune každou druhou hodnotu
     * osmkrát nahoru a ostatní osmkrát dolů.
     */
    static String sample(double[] baseline, boolean anomaly, Random random) {
        StringBuilder result = new StringBuilder();
        for (int j = 0; j < baseline.length; j++) {
            double value = baseline[j] * (1 + (random.nextDouble() - 0.5) * 0.06);
            if (anomaly) value = j % 2 == 0 ? value * 8 : value / 8;
            if (j > 0) result.append(';');
            result.append(String.format(Locale.ROOT, "%.2f", value));
        }
        return result.toString();
    }
}
