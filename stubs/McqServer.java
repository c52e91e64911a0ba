// Stand-in for an MCQ queue server: the memcache text protocol over a FIFO queue per key.
// "set" appends a message (keeping its flags), "get" pops the oldest one, or answers END when the queue is empty.
// Runs with the JDK alone: java stubs/McqServer.java 22201
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class McqServer {
    record Message(String flags, byte[] data) {}

    static final Map<String, Queue<Message>> queues = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            while (true) {
                Socket socket = server.accept();
                new Thread(() -> serve(socket)).start();
            }
        }
    }

    static void serve(Socket socket) {
        try (socket; InputStream in = new BufferedInputStream(socket.getInputStream());
                OutputStream out = socket.getOutputStream()) {
            String line;
            while ((line = readLine(in)) != null) {
                String[] words = line.trim().split(" +");
                if (words[0].equals("set") && words.length >= 5) {
                    byte[] data = in.readNBytes(Integer.parseInt(words[4]));
                    readLine(in);
                    queues.computeIfAbsent(words[1], k -> new ConcurrentLinkedQueue<>()).add(new Message(words[2], data));
                    if (words.length < 6 || !words[5].equals("noreply")) {
                        out.write("STORED\r\n".getBytes(StandardCharsets.US_ASCII));
                    }
                } else if ((words[0].equals("get") || words[0].equals("gets")) && words.length >= 2) {
                    for (int i = 1; i < words.length; i++) {
                        Queue<Message> queue = queues.get(words[i]);
                        Message message = queue == null ? null : queue.poll();
                        if (message != null) {
                            out.write(("VALUE " + words[i] + " " + message.flags() + " " + message.data().length + "\r\n")
                                    .getBytes(StandardCharsets.US_ASCII));
                            out.write(message.data());
                            out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
                        }
                    }
                    out.write("END\r\n".getBytes(StandardCharsets.US_ASCII));
                } else if (words[0].equals("quit")) {
                    return;
                } else {
                    out.write("ERROR\r\n".getBytes(StandardCharsets.US_ASCII));
                }
                out.flush();
            }
        } catch (IOException | RuntimeException e) {
            System.err.println("connection closed: " + e);
        }
    }

    /** One line without its "\r\n", or null at the end of the stream. */
    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (b == '\n') {
                byte[] bytes = line.toByteArray();
                int length = bytes.length > 0 && bytes[bytes.length - 1] == '\r' ? bytes.length - 1 : bytes.length;
                return new String(bytes, 0, length, StandardCharsets.UTF_8);
            }
            line.write(b);
        }
        return null;
    }
}
