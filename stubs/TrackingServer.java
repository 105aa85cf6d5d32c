/*
 * Stand-in for the tracking server, which cannot be had. It speaks the app's line protocol on
 * 127.0.0.1 only: greets with "HELLO <name>", then answers TAB-separated requests
 *   REGISTER login hash device coupon -> OK | ERR TAKEN
 *   LOGIN login hash device           -> OK | ERR PASSWORD | ERR LOGIN
 *   PACKET text                       -> OK | ERR AUTH
 * and anything else with ERR COMMAND. Each packet is printed as "PACKET <login> <text>".
 * Run: java stubs/TrackingServer.java <port>. Tests: new TrackingServer(port).start(), close().
 */

package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Accounts (login -> password hash) and received packets ("login text") live in memory, public
 * for tests to read. One thread per client.
 */
public class TrackingServer extends Thread implements AutoCloseable {
    public final Map<String, String> accounts = new ConcurrentHashMap<>();
    public final List<String> packets = new CopyOnWriteArrayList<>();
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private final ServerSocket serverSocket;

    /** Binds at once; port 0 picks a free port, see getPort. */
    public TrackingServer(int port) throws IOException {
        super("TrackingServer");
        setDaemon(true);
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    @Override
    public void run() {
        while (!serverSocket.isClosed()) {
            try {
                Socket client = serverSocket.accept();
                clients.add(client);
                Thread t = new Thread(() -> serve(client));
                t.setDaemon(true);
                t.start();
            }
            catch (IOException ex) {
                // closed
            }
        }
    }

    /** Stops listening and drops every client; the port refuses connections once it returns. */
    @Override
    public void close() throws IOException {
        serverSocket.close();
        for (Socket client : clients) {
            client.close();
        }
        try {
            join(1000);
        }
        catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    /** Runs one session; its login is set by a good LOGIN and cleared by a failed one. */
    private void serve(Socket client) {
        String login = null;
        try (Socket s = client;
             BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
             PrintWriter out = new PrintWriter(s.getOutputStream(), true, StandardCharsets.UTF_8)) {
            out.println("HELLO TrackingServer");
            String line;
            while ((line = in.readLine()) != null) {
                String[] f = line.split("\t", -1);
                String reply = "ERR COMMAND";
                if (f[0].equals("REGISTER") && f.length >= 3) {
                    reply = accounts.putIfAbsent(f[1], f[2]) == null ? "OK" : "ERR TAKEN";
                }
                else if (f[0].equals("LOGIN") && f.length >= 3) {
                    String hash = accounts.get(f[1]);
                    reply = hash == null ? "ERR LOGIN" : hash.equals(f[2]) ? "OK" : "ERR PASSWORD";
                    login = reply.equals("OK") ? f[1] : null;
                }
                else if (f[0].equals("PACKET") && f.length >= 2) {
                    reply = login == null ? "ERR AUTH" : "OK";
                    if (login != null) {
                        packets.add(login + " " + f[1]);
                        System.out.println("PACKET " + login + " " + f[1]);
                    }
                }
                out.println(reply);
            }
        }
        catch (IOException ex) {
            // client gone
        }
        clients.remove(client);
    }

    public static void main(String[] args) throws IOException {
        TrackingServer server = new TrackingServer(Integer.parseInt(args[0]));
        System.out.println("Listening on 127.0.0.1:" + server.getPort());
        server.run();
    }
}
