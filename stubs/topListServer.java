// Stand-in for the game's top-list server, not part of the MIDlet: a small HTTP server on
// this machine, at the port and path that /submit.txt names. It reads card1 ... card5 of a
// submitted hand, keeps the hands while it runs, best first by Player.computeHand, names
// each itself, and answers as poker.submitHighscore reads it: 1, the list position of the
// first entry returned (five bytes, high byte first), the number of entries (up to five
// around the new hand), then for each its five cards, the length of its name and the name.
// A request with a card missing or outside 0-51 gets the single byte 0.
// Start it with: java -cp target/classes topListServer
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Vector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class topListServer implements HttpHandler {
    // Each hand: its value, its number, then its five cards.
    private final Vector hands = new Vector();

    public static void main(String[] args) throws IOException {
        HttpServer server = start();
        System.out.println("Top list at http://localhost:" + server.getAddress().getPort());
    }

    // Listen where /submit.txt points the game.
    static HttpServer start() throws IOException {
        InputStream setting = topListServer.class.getResourceAsStream("/submit.txt");
        StringBuffer b = new StringBuffer();
        int temp;
        while ((temp = setting.read()) >= 0)
            b.append((char) temp);
        setting.close();
        URL url = new URL(b.toString().trim());
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", url.getPort()), 0);
        server.createContext(url.getPath(), new topListServer());
        server.start();
        return server;
    }

    public void handle(HttpExchange exchange) throws IOException {
        byte[] response = answer(exchange.getRequestURI().getRawQuery());
        exchange.sendResponseHeaders(200, response.length);
        OutputStream out = exchange.getResponseBody();
        out.write(response);
        out.close();
    }

    synchronized byte[] answer(String query) {
        int[] hand = new int[7];
        int found = 0;
        String[] pairs = query == null ? new String[0] : query.split("&");
        try {
            for (int i=0; i<pairs.length; i++) {
                if (pairs[i].matches("card[1-5]=.*")) {
                    int card = Integer.parseInt(pairs[i].substring(6));
                    if (card < 0 || card > 51)
                        return new byte[1];
                    hand[pairs[i].charAt(4) - '0' + 1] = card;
                    found |= 1 << pairs[i].charAt(4) - '0';
                }
            }
        } catch (NumberFormatException e) {
            return new byte[1];
        }
        if (found != 62)
            return new byte[1];
        hand[0] = Player.computeHand(new int[] {hand[2], hand[3]}, new int[] {hand[4], hand[5], hand[6], 0, 0}, 3);
        hand[1] = hands.size() + 1;
        int at = 0;
        while (at < hands.size() && ((int[]) hands.elementAt(at))[0] >= hand[0])
            at++;
        hands.insertElementAt(hand, at);

        // Up to five entries around the new hand.
        int first = Math.max(0, Math.min(at - 2, hands.size() - 5));
        int count = Math.min(5, hands.size() - first);
        byte[] response = new byte[150];
        int pos = 0;
        response[pos++] = 1;
        pos++;   // the position's high byte stays 0
        for (int shift=24; shift>=0; shift-=8)
            response[pos++] = (byte) (first + 1 >> shift);
        response[pos++] = (byte) count;
        for (int i=first; i<first+count; i++) {
            int[] entry = (int[]) hands.elementAt(i);
            for (int j=2; j<7; j++)
                response[pos++] = (byte) entry[j];
            byte[] name = ("Player " + entry[1]).getBytes();
            response[pos++] = (byte) name.length;
            System.arraycopy(name, 0, response, pos, name.length);
            pos += name.length;
        }
        byte[] answer = new byte[pos];
        System.arraycopy(response, 0, answer, 0, pos);
        return answer;
    }
}
