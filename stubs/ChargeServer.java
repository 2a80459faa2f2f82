/*
 * Stand-in for the charge server, a billing service that cannot be had here: a small Java SE
 * program that answers ChargeProcess's protocol on this machine. Product data comes from the table
 * products.txt beside it. It answers unpaid: a charge answers 0 unless a test's own call to
 * acceptCharges(true) lets it accept, and then it remembers the phone for that product.
 * Run from the project's root: java stubs/ChargeServer.java [port] (default: the shipped config's).
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ChargeServer {
    private final HttpServer server;
    private final Path table;
    private final Set<String> charged = ConcurrentHashMap.newKeySet();
    private volatile boolean accept = false;

    public ChargeServer(int port, Path table) throws IOException {
        this.table = table;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            byte[] answer = answer(new DataInputStream(exchange.getRequestBody()));
            exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (answer != null) out.write(answer);
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public void acceptCharges(boolean accept) {
        this.accept = accept;
    }

    /** The product data, or for a code the charge's result; null when the table lacks the product. */
    private byte[] answer(DataInputStream in) throws IOException {
        String product = in.readInt() + "\t" + skip(in, 3).readInt();
        String phone = skip(in, 1).readUTF() + "\t" + in.readUTF();
        String code = skip(in, 3).readUTF();
        String title = null;
        List<String[]> items = new ArrayList<>();
        for (String line : Files.readAllLines(table)) {
            String[] f = line.split("\t");
            if (line.startsWith("#") || f.length < 3 || !product.equals(f[0] + "\t" + f[1])) continue;
            if (f.length == 3) title = f[2];
            else items.add(f);
        }
        if (title == null) return null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        if (!code.isEmpty()) {
            boolean taken = accept && items.stream().anyMatch(f -> f[7].equals(code));
            if (taken) charged.add(product + "\t" + phone);
            out.writeInt(taken ? 1 : 0);
            return bytes.toByteArray();
        }
        out.writeInt(items.size());
        int total = 0;
        for (String[] f : items) {
            int price = Integer.parseInt(f[3]);
            out.writeInt(Integer.parseInt(f[2]));
            out.writeInt(price);
            out.writeInt(Integer.parseInt(f[4]));
            out.writeUTF(f[5]);
            out.writeUTF(f[6]);
            out.writeUTF("");
            out.writeUTF(f[7]);
            total += price;
        }
        out.writeInt(total);
        out.writeInt(charged.contains(product + "\t" + phone) ? 1 : 0);
        out.writeUTF(title);
        return bytes.toByteArray();
    }

    private static DataInputStream skip(DataInputStream in, int strings) throws IOException {
        for (int i = 0; i < strings; i++) in.readUTF();
        return in;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18086;
        new ChargeServer(port, Paths.get("stubs", "products.txt")).start();
        System.out.println("charge server stand-in listening on 127.0.0.1:" + port);
    }
}
