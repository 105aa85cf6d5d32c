package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import ru.calvimex.antmobile.MainService;
import ru.calvimex.antmobile.R;
import ru.calvimex.antmobile.classes.TryConnectLoginOrRegisterPassword;

/**
 * The connection to the tracking server, one plain line protocol. The server greets with
 * "HELLO name"; each request is one line of TAB-separated fields, answered by one line:
 * REGISTER login hash device coupon -> OK | ERR TAKEN; LOGIN login hash device -> OK |
 * ERR PASSWORD | ERR LOGIN; PACKET text -> OK | ERR AUTH. Losing the connection loses the session.
 */
public class ServerConnection {
    public static final int OK = 0;
    public static final int NO_CONNECTION = 1;
    public static final int LOGIN_TAKEN = 2;
    public static final int WRONG_PASSWORD = 3;
    public static final int UNKNOWN_LOGIN = 4;
    public static final int REFUSED = 5;

    public static boolean isConnected;

    /** The last line the server sent, for the debug row. */
    public String lastReply = "";

    private Socket socket;
    private BufferedReader in;
    private Writer out;

    /**
     * Opens a new connection (3 s to connect, 5 s per reply) and reads the greeting.
     */
    public synchronized void connect() {
        close();
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(AppConfig.serverHost, AppConfig.serverPort), 3000);
            socket.setSoTimeout(5000);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            String greeting = in.readLine();
            if (greeting == null) {
                throw new IOException("closed");
            }
            lastReply = greeting;
            isConnected = true;
            MainService.isServerInitialized = greeting.startsWith("HELLO ");
        }
        catch (IOException ex) {
            lastReply = ex.toString();
            close();
        }
    }

    /** Drops the connection and with it the session. */
    public synchronized void close() {
        isConnected = false;
        MainService.isServerInitialized = false;
        MainService.isAuthorized = false;
        if (socket != null) {
            try {
                socket.close();
            }
            catch (IOException ex) {
                // already gone
            }
            socket = null;
        }
    }

    /** Forgets the authorization, so the next request starts with a login. */
    public void resetSession() {
        MainService.isAuthorized = false;
    }

    public int register(TryConnectLoginOrRegisterPassword r) {
        return result(request("REGISTER", r.login, r.password, r.deviceName, r.coupon));
    }

    public int login(String login, String hash, String deviceName) {
        return result(request("LOGIN", login, hash, deviceName));
    }

    /** True when the server took the packet; an ERR AUTH drops the authorization. */
    public boolean sendPacket(String text) {
        int r = result(request("PACKET", text));
        if (r == REFUSED) {
            MainService.isAuthorized = false;
        }
        return r == OK;
    }

    /** The text for a failed request's result. */
    public static int errorText(int result) {
        switch (result) {
            case NO_CONNECTION: return R.string.NoConnectWithServer;
            case LOGIN_TAKEN: return R.string.LoginTaken;
            case WRONG_PASSWORD: return R.string.WrongPassword;
            case UNKNOWN_LOGIN: return R.string.UnknownLogin;
            default: return R.string.ServerRefused;
        }
    }

    private static int result(String reply) {
        if (reply == null) {
            return NO_CONNECTION;
        }
        switch (reply) {
            case "OK": return OK;
            case "ERR TAKEN": return LOGIN_TAKEN;
            case "ERR PASSWORD": return WRONG_PASSWORD;
            case "ERR LOGIN": return UNKNOWN_LOGIN;
            default: return REFUSED;
        }
    }

    /**
     * Sends one request line, connecting first if needed; null when no reply came.
     */
    private synchronized String request(String... fields) {
        if (!isConnected) {
            connect();
        }
        if (!isConnected) {
            return null;
        }
        StringBuilder line = new StringBuilder();
        for (String f : fields) {
            line.append(line.length() == 0 ? "" : "\t").append(f == null ? "" : f.replaceAll("[\t\r\n]", " "));
        }
        try {
            out.write(line.append('\n').toString());
            out.flush();
            String reply = in.readLine();
            if (reply == null) {
                throw new IOException("closed");
            }
            lastReply = reply;
            return reply;
        }
        catch (IOException ex) {
            lastReply = ex.toString();
            close();
            return null;
        }
    }
}
