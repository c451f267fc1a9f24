/*
 * Runs a TLS server that receives host-monitoring samples from remote agents and files them under
 * per-client detectors in the shared HIDSApp.detectors list. The run method loads a JKS keystore,
 * opens an SSL server socket and hands each accepted connection to its own TcpThread. Each thread
 * registers in the static connectedClients vector, then runs a line-based handshake: ID, then
 * password, then a system-info request. After that it parses bracket-prefixed lines until "[bye]".
 * Access to connectedClients and HIDSApp.detectors is serialized by synchronizing on those
 * objects. Every connection unregisters itself and closes its streams on exit.
 */
package networking;

import torlaLio.AnomalyDetectionCore;
import torlaLio.DataStructure;
import torlaLio.DataStructureRow;
import torlaLio.SystemInfo;

import hids.HIDSApp;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ListIterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;
import javax.swing.JOptionPane;

public class TCPServer implements Runnable {


    /**
     * Registry of live connection threads shared by all handlers; initial capacity 255 only
     * presizes the vector and does not cap the number of clients; callers lock on the vector
     * itself around compound operations.
     */
    public static final Vector<TcpThread> connectedClients = new Vector<>(255);
    private int port;
    /**
     * Relative file name, so the keystore is read from the process working directory.
     */
    private String keyStoreName = "hids";
    // the keystore's and its key's password come from the environment variable HIDS_KEYSTORE_PASS (./start sets it)
    private char[] keyStorePass = System.getenv("HIDS_KEYSTORE_PASS").toCharArray();
    /**
     * The key password is the same char array as the keystore password, so the single environment
     * variable unlocks both.
     */
    private char[] certPass = keyStorePass;

    public TCPServer(int port) {
        this.port = port;
    }



    /**
     * Blocks forever in the accept loop, so it is meant to run on its own thread; no socket
     * reference is kept outside this method.
     */
    @Override
    public void run() {
        try {

            // The keystore supplies the server certificate; passing null trust managers and random
            // source to init uses the platform defaults, and clients are not asked for
            // certificates.
            KeyStore keyStore = KeyStore.getInstance("JKS");
            keyStore.load(new FileInputStream(keyStoreName), keyStorePass);
            KeyManagerFactory keyManagerFactory =KeyManagerFactory.getInstance("SunX509");
            keyManagerFactory.init(keyStore, certPass);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagerFactory.getKeyManagers(), null, null);
            SSLServerSocketFactory ssf = sslContext.getServerSocketFactory();

            SSLServerSocket serverSocket = (SSLServerSocket)ssf.createServerSocket(port);
            System.out.println("Server prijima spojeni na portu: " + serverSocket.getLocalPort());

            // Each accepted socket gets a new thread that is started and not tracked here; the
            // handler adds itself to connectedClients once it runs.
            while(true) {
                SSLSocket socket = (SSLSocket)serverSocket.accept();
                TcpThread workThread=new TcpThread(socket);
                workThread.start();
            }
        }catch (Exception e) {
            // Any exception from keystore loading, TLS setup, binding or accept lands here and
            // produces the same "port in use" dialog before run returns, which ends accepting new
            // clients.
            JOptionPane.showMessageDialog(HIDSApp.getApplication().getMainFrame(), "Nebylo možno spustit server: port je obsazen.",
                "Nelze spustit server", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Per-connection handler; its ID field stays null until the client sends an "[ID]" line, and
     * other threads read it during their duplicate check.
     */
    class TcpThread extends Thread {
        private String ID;
        private SSLSocket socket;
        private PrintWriter write;
        private BufferedReader read;

        /**
         * If getting the socket streams fails, the error is only logged and write/read stay null.
         */
        TcpThread(SSLSocket socket) {
            try {
                this.socket = socket;
                write = new PrintWriter(new OutputStreamWriter(this.socket.getOutputStream()));
                read = new BufferedReader(new InputStreamReader(this.socket.getInputStream()));
            } catch (IOException ex) {
                Logger.getLogger(TCPServer.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        @Override
        public void run() {
            // Protocol order: register, request ID until "[ID]" arrives, refuse if that ID is
            // already connected, check up to three passwords, ensure a detector exists, request
            // system info, then process lines until "[bye]".
            String line;
            try {
                synchronized (TCPServer.connectedClients) {
                    TCPServer.connectedClients.addElement(this);
                }
                // Lines not starting with "[ID]" are answered with another "[sendID]" prompt, so
                // the client can retry indefinitely.
                write.println("[sendID]");
                write.flush();

                while(!(line = read.readLine()).startsWith("[ID]")) {
                   write.println("[sendID]");
                   write.flush();
                }
                // Everything after the tag is the ID, for example "[ID]ws01" gives "ws01"; an
                // empty ID is accepted as is.
                ID=line.substring("[ID]".length(), line.length());

                boolean found= false;
                // This thread is already in the vector, so it is skipped by identity; threads that
                // have not sent an ID yet hold null and never match.
                synchronized (TCPServer.connectedClients) {
                    for(int i =0; i < TCPServer.connectedClients.size(); i++) {
                        TcpThread t =TCPServer.connectedClients.get(i);
                        if(ID.equals(t.ID) && !t.equals(this)) {
                            found= true;
                            break;
                        }
                    }
                }
                
                if(!found) {
                    // the client gets three attempts to send the right password
                    int counter=0;
                    write.println("[sendPASS]");
                    write.flush();
                    while(true) {
                        line = read.readLine();
                        // The password must follow the "[PASS]" tag exactly, with no trimming, and
                        // is compared with the application-wide setting.
                        if(line.startsWith("[PASS]") && line.substring("[PASS]".length(), line.length()).equals(HIDSApp.setting.pass)) {
                            write.println("[loginOK]");
                            write.flush();
                            break;
                        }
                        counter++;

                        write.println("[sendPASS]");
                        write.flush();

                        // Counter reaches 3 after the third wrong line, so a client that never
                        // sends the right password is answered with "[loginFAIL]"; the exception
                        // skips the rest of the session and goes to the cleanup in finally.
                        if (counter==3) {
                            write.println("[loginFAIL]");
                            write.flush();
                            throw new Exception();
                        }
                    }

                    boolean nalezeno=false;
                    // Lookup and insert happen under one lock, so two connections for a new ID
                    // cannot both add a detector here.
                    synchronized(HIDSApp.detectors) {
                        for(int i=0; i<HIDSApp.detectors.size(); i++) {
                            if(HIDSApp.detectors.get(i).data.ID.equals(ID)) {
                                nalezeno=true;
                                break;
                            }
                        }
                        if(!nalezeno) {
                            HIDSApp.detectors.add(HIDSApp.createDetector(ID));
                        }
                    }
                    HIDSApp.mainScreen.refreshItems();

                    write.println("[sendSYSINFO]");
                    write.flush();
                    // Case-insensitive, so "[BYE]" also ends the session; every other line goes to
                    // processInput.
                    while(!(line = read.readLine()).equalsIgnoreCase("[bye]")) {
                       processInput(line);
                    }
                } else {
                    // A second connection with an ID that is already connected gets "[loginFAIL]"
                    // without being asked for a password.
                    write.println("[loginFAIL]");
                    write.flush();
                }
            } catch(Exception ex) {
                Logger.getLogger(TCPServer.class.getName()).log(Level.SEVERE, null, ex);
            } finally {
                // Runs on every exit path, including a failed login, so the thread always tries to
                // leave connectedClients; if a close throws IOException, the removal after it is
                // skipped.
                try {
                    read.close();
                    write.close();
                    socket.close();
                    synchronized (TCPServer.connectedClients) {
                        TCPServer.connectedClients.removeElement(this);
                    }
                } catch (IOException ex) {
                    System.err.println("Chyba pri uzavreni socketu");
                    Logger.getLogger(TCPServer.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }

        // looks up the data of this connection's client (by this.ID)
        private DataStructure findDataStructure(String ID) {
            // Synchronized on the same object its callers already hold; Java monitors are
            // reentrant, so nesting does not deadlock. Returns null when no detector has a
            // matching ID.
            AnomalyDetectionCore tmpStruct=null;
            synchronized(HIDSApp.detectors) {
                ListIterator<AnomalyDetectionCore> li = HIDSApp.detectors.listIterator();
                while(li.hasNext()) {
                    tmpStruct=li.next();
                    if(tmpStruct.data.ID.equals(this.ID)) return tmpStruct.data;
                }
            }
            return null;
        }

        /**
         * Input must be a tag in brackets followed by a payload; an index of "]" of 1 or less (no
         * bracket, or "[]") drops the line silently. For "[DATA]x" the bracket sits at index 5,
         * giving prefix "[DATA]" and message "x".
         */
        private void processInput(String input) {
            if(input.indexOf("]")<=1) return;
            String prefix = input.substring(0, input.indexOf("]")+1);
            String msg = input.substring(input.indexOf("]")+1, input.length());
            // Regex for the literal separator "|#|"; the single "|" inside timestamps is therefore
            // not split.
            String delims = "\\|\\#\\|";

            if (prefix.equals("[SYSINFO]")) {
                String dataDelims="\\;";
                // System info is eleven semicolon-separated fields in fixed order; fewer fields or
                // a non-numeric count throws, and since this branch has no try, the exception ends
                // the whole session in run.
                String[] dataTokens=msg.split(dataDelims);

                SystemInfo tmpInfo = new SystemInfo();

                tmpInfo.systemName=dataTokens[0];
                tmpInfo.systemArchitecture=Integer.parseInt(dataTokens[1]);
                tmpInfo.systemRegistredUser=dataTokens[2];
                tmpInfo.systemRegistredOrganization=dataTokens[3];
                tmpInfo.loggedUser=dataTokens[4];
                tmpInfo.domain=dataTokens[5];
                tmpInfo.pcName=dataTokens[6];
                tmpInfo.physicalMemory=Integer.parseInt(dataTokens[7]);
                tmpInfo.cpuCoreCount=Integer.parseInt(dataTokens[8]);
                tmpInfo.cpuClock=Double.parseDouble(dataTokens[9]);
                tmpInfo.cpuName=dataTokens[10];

                // Replaces the whole SystemInfo object of this client's detector rather than
                // merging fields.
                synchronized(HIDSApp.detectors) {
                    DataStructure tmpStructure = this.findDataStructure(ID);
                    tmpStructure.systemInfo = tmpInfo;
                }
            }

            if (prefix.equals("[DATA]")) {
                try {
                    // Each "|#|"-separated token carries its own tag, such as "[CPU]" followed by
                    // five semicolon-separated numbers; tokens may come in any order and unknown
                    // tags are ignored.
                    String[] tokens = msg.split(delims);
                    DataStructureRow tmpRow = new DataStructureRow();

                    for (int i = 0; i<tokens.length; i++) {
                        // A token without "]" yields an empty prefix, so it matches no tag and is
                        // skipped.
                        prefix = tokens[i].substring(0, tokens[i].indexOf("]") + 1);
                        msg = tokens[i].substring(tokens[i].indexOf("]") + 1, tokens[i].length());
                        String dataDelims = "\\;";
                        String[] dataTokens = msg.split(dataDelims);

                        if (prefix.equals("[MSGID]")) {
                            tmpRow.id = Integer.parseInt(dataTokens[0]);
                        } 
                        
                        // The expected form is day.month.year, a literal pipe, then hours:minutes,
                        // so samples are only distinguished down to the minute; a parse error is
                        // logged and leaves the timestamp unset.
                        if (prefix.equals("[TIMESTAMP]")) {
                            try {
                                SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy'|'HH:mm");
                                tmpRow.timestamp = new Date(formatter.parse(dataTokens[0]).getTime());
                            } catch (ParseException ex) {
                                Logger.getLogger(TCPServer.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        } 
                        
                        if (prefix.equals("[CPU]")) {
                            tmpRow.cpu.interruptsPerSec = Double.parseDouble(dataTokens[0]);
                            tmpRow.cpu.percentIdleTime = Double.parseDouble(dataTokens[1]);
                            tmpRow.cpu.percentInterruptTime = Double.parseDouble(dataTokens[2]);
                            tmpRow.cpu.percentPrivilegedTime = Double.parseDouble(dataTokens[3]);
                            tmpRow.cpu.percentUserTime = Double.parseDouble(dataTokens[4]);
                        } 
                        
                        if (prefix.equals("[HDD]")) {
                            tmpRow.harddrive.percentDiskReadTime = Double.parseDouble(dataTokens[0]);
                            tmpRow.harddrive.percentDiskWriteTime = Double.parseDouble(dataTokens[1]);
                            tmpRow.harddrive.percentIdleTime = Double.parseDouble(dataTokens[2]);
                            tmpRow.harddrive.diskWritesPerSec = Double.parseDouble(dataTokens[3]);
                            tmpRow.harddrive.diskReadsPerSec = Double.parseDouble(dataTokens[4]);
                        }
                        
                        if (prefix.equals("[ACCESS]")) {
                            tmpRow.access.driveOperations = Double.parseDouble(dataTokens[0]);
                            tmpRow.access.mediaOperations = Double.parseDouble(dataTokens[1]);
                            tmpRow.access.shareOperations = Double.parseDouble(dataTokens[2]);
                            tmpRow.access.dirsOperations = Double.parseDouble(dataTokens[3]);
                            tmpRow.access.itemsOperations = Double.parseDouble(dataTokens[4]);
                            tmpRow.access.windowsDirsOperations = Double.parseDouble(dataTokens[5]);
                            tmpRow.access.windowsItemsOperations = Double.parseDouble(dataTokens[6]);
                            tmpRow.access.programDirsOperations = Double.parseDouble(dataTokens[7]);
                            tmpRow.access.programItemsOperations = Double.parseDouble(dataTokens[8]);
                            tmpRow.access.settingsDirsOperations = Double.parseDouble(dataTokens[9]);
                            tmpRow.access.settingsItemsOperations = Double.parseDouble(dataTokens[10]);
                            tmpRow.access.changesRoot = Double.parseDouble(dataTokens[11]);
                            tmpRow.access.changesUser = Double.parseDouble(dataTokens[12]);
                            tmpRow.access.changesMachine = Double.parseDouble(dataTokens[13]);
                            tmpRow.access.changesUsers = Double.parseDouble(dataTokens[14]);
                        }
                        
                        if (prefix.equals("[NETWORK]")) {
                            tmpRow.network.ipDatagramsPerSec = Double.parseDouble(dataTokens[0]);
                            tmpRow.network.ipDatagramsReceivedPerSec = Double.parseDouble(dataTokens[1]);
                            tmpRow.network.ipDatagramsSentPerSec = Double.parseDouble(dataTokens[2]);
                            tmpRow.network.tcpConnectionsEstablished = Double.parseDouble(dataTokens[3]);
                            tmpRow.network.tcpConnectionFailures = Double.parseDouble(dataTokens[4]);
                            tmpRow.network.tcpConnectionsActive = Double.parseDouble(dataTokens[5]);
                            tmpRow.network.tcpConnectionsPassive = Double.parseDouble(dataTokens[6]);
                            tmpRow.network.tcpConnectionsReset = Double.parseDouble(dataTokens[7]);
                            tmpRow.network.tcpSegmentsPerSec = Double.parseDouble(dataTokens[8]);
                            tmpRow.network.udpDatagramsPerSec = Double.parseDouble(dataTokens[9]);
                        }
                        
                        if (prefix.equals("[SYSTEM]")) {
                            tmpRow.system.ContextSwitchesPerSec=Double.parseDouble(dataTokens[0]);
                            tmpRow.system.FileControlOperationsPerSec=Double.parseDouble(dataTokens[1]);
                            tmpRow.system.FileDataOperationsPerSec=Double.parseDouble(dataTokens[2]);
                            tmpRow.system.FileReadOperationsPerSec=Double.parseDouble(dataTokens[3]);
                            tmpRow.system.FileWriteOperationsPerSec=Double.parseDouble(dataTokens[4]);
                            tmpRow.system.SystemCallsPerSec=Double.parseDouble(dataTokens[5]);
                            tmpRow.system.Processes=Double.parseDouble(dataTokens[6]);
                            tmpRow.system.ProcessesAvgCPU=Double.parseDouble(dataTokens[7]);
                            tmpRow.system.ProcessesAvgMemory=Double.parseDouble(dataTokens[8]);
                            tmpRow.system.ProcessesAvgPagefile=Double.parseDouble(dataTokens[9]);
                        }
                        
                        if (prefix.equals("[LOG]")) {
                            tmpRow.log.securityLogChanges = Double.parseDouble(dataTokens[0]);
                            tmpRow.log.systemLogChanges = Double.parseDouble(dataTokens[1]);
                            tmpRow.log.setupLogChanges = Double.parseDouble(dataTokens[2]);
                            tmpRow.log.applicationLogChanges = Double.parseDouble(dataTokens[3]);
                            tmpRow.log.successEvents = Double.parseDouble(dataTokens[4]);
                            tmpRow.log.errorEvents = Double.parseDouble(dataTokens[5]);
                            tmpRow.log.warningEvents = Double.parseDouble(dataTokens[6]);
                            tmpRow.log.informationEvents = Double.parseDouble(dataTokens[7]);
                            tmpRow.log.auditSuccessEvents = Double.parseDouble(dataTokens[8]);
                            tmpRow.log.auditFailEvents = Double.parseDouble(dataTokens[9]);
                            tmpRow.log.otherEvents = Double.parseDouble(dataTokens[10]);
                        }
                    }
                    // The thrown exception is caught below, so neither ACK nor NACK is sent for
                    // such a sample; the same happens for any malformed number or missing field in
                    // the tokens above.
                    if (tmpRow.timestamp == null) throw new ParseException(input, 0); // a sample without a valid timestamp is refused

                    synchronized(HIDSApp.detectors) {
                        DataStructure tmpStructure = this.findDataStructure(ID);
                        // A sample can arrive for an ID with no detector, so one is created here
                        // and the client is asked again for system info.
                        if (tmpStructure==null) {
                                HIDSApp.detectors.add(HIDSApp.createDetector(ID));

                            HIDSApp.mainScreen.refreshItems();
                            write.println("[sendSYSINFO]");
                            write.flush();
                            // The new detector is read back as the last element, which holds
                            // because the add above appended it while the same lock was held.
                            tmpStructure = HIDSApp.detectors.get(HIDSApp.detectors.size()-1).data;
                        }

                        boolean exist=false;
                        // Duplicates are detected only by equal timestamps, so a second sample in
                        // the same minute is rejected.
                        for (int i=0; i<tmpStructure.inputData.size(); i++) {
                            if (tmpStructure.inputData.get(i).timestamp.equals(tmpRow.timestamp)) {
                                exist=true;
                                break;
                            }
                        }
                        if (!exist) {
                            tmpStructure.inputData.add(tmpRow);
                            // The acknowledgement echoes the sample's MSGID value so the client
                            // can match it to what it sent; a rejected duplicate gets "[NACK]"
                            // with the same ID.
                            write.println("[ACK]"+tmpRow.id);
                            write.flush();
                            HIDSApp.mainScreen.refreshItems();
                        } else {
                            write.println("[NACK]"+tmpRow.id);
                            write.flush();
                        }
                    }
                } catch (Exception ex) {
                    // Every failure while parsing or storing a DATA line ends up here; the line is
                    // dropped, the client gets no reply and the session continues.
                    System.err.println("Err: prijata neplatna data");
                }
            }
        }

        /**
         * Writes to another connection's stream, picked by its position in connectedClients;
         * indexes shift as clients disconnect, and an index out of range throws from elementAt.
         */
        private void send(String msg, int clientIdx) {
            synchronized (TCPServer.connectedClients) {
                TcpThread handler = TCPServer.connectedClients.elementAt(clientIdx);
                handler.write.println(msg);
                handler.write.flush();
            }
        }
    }
}
