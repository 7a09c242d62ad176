// Stand-in for the office exchange server, which cannot be had: own code serving a folder.
package officeserver;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the office exchange server (own code). It serves one folder over TCP, one request
 * per connection: the client writes one line. A line ":NAME" is followed by the upload's bytes
 * until the client closes, and they are stored as NAME. Any other line names a file (for example
 * NKT_1.zip or 1/picture.jpg) that is sent back whole before the connection closes; a missing file
 * gets nothing. Names that lead outside the folder are refused.
 *
 * Start: java -cp target/classes officeserver.OfficeServer FOLDER PORT [HOST]
 */
public class OfficeServer implements Closeable {

    private final File folder;
    private final ServerSocket socket;

    public OfficeServer(File folder, String host, int port) throws IOException {
        this.folder = folder.getCanonicalFile();
        socket = new ServerSocket(port, 50, InetAddress.getByName(host));
        Thread acceptor = new Thread(this::accept, "office-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void close() throws IOException {
        socket.close();
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                new Thread(() -> serve(client), "office-client").start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (Socket c = client; InputStream in = c.getInputStream(); OutputStream out = c.getOutputStream()) {
            String line = readLine(in);
            boolean upload = line.startsWith(":");
            File file = new File(folder, upload ? line.substring(1) : line).getCanonicalFile();
            if (!file.getPath().startsWith(folder.getPath() + File.separator)) {
                return;
            }
            if (upload) {
                file.getParentFile().mkdirs();
                try (OutputStream store = new FileOutputStream(file)) {
                    in.transferTo(store);
                }
                System.out.println("stored " + file);
            } else if (file.isFile()) {
                Files.copy(file.toPath(), out);
                System.out.println("sent " + file);
            } else {
                System.out.println("missing " + file);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
            if (b != '\r') line.write(b);
        }
        return line.toString(StandardCharsets.UTF_8.name());
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: OfficeServer FOLDER PORT [HOST]");
            System.exit(2);
        }
        OfficeServer server = new OfficeServer(new File(args[0]), args.length > 2 ? args[2] : "0.0.0.0", Integer.parseInt(args[1]));
        System.out.println("serving " + server.folder + " on port " + server.getPort());
        Thread.currentThread().join();
    }
}
