package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** ResourceManager.configure with a URL loads ids that are not packaged from a server on this machine. */
public class HttpResourceTest {

    private static HttpServer server;

    private static int requests;

    @BeforeClass
    public static void serve() throws Exception {
        Emulator.start();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // <id>.dat answers a copy of the packaged sprite 300 with the id rewritten, for 92xx with a
        // type code that no reader knows; any other path is 404.
        server.createContext("/res/", exchange -> {
            requests++;
            String name = exchange.getRequestURI().getPath().substring(5);
            byte[] body = null;
            if (name.startsWith("90") || name.startsWith("92")) {
                try (InputStream in = HttpResourceTest.class.getResourceAsStream("/data/300.dat")) {
                    body = new byte[in.available()];
                    new java.io.DataInputStream(in).readFully(body);
                }
                int id = Integer.parseInt(name.substring(0, name.indexOf('.')));
                body[0] = (byte) (id >> 8);
                body[1] = (byte) id;
                if (name.startsWith("92")) {
                    body[2] = 99;
                }
            }
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        ResourceManager.configure("http://127.0.0.1:" + server.getAddress().getPort() + "/res/", 1, 4000000);
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    @Test
    public void blockingAndNonBlockingCallersGetTheDownloadedResource() throws Exception {
        Resource res = ResourceManager.getResource(9001, true);
        assertEquals(9001, res.id);
        assertEquals(24, ((Sprite) res).getWidth());

        assertNull(ResourceManager.getResource(9002, false));
        Emulator.waitFor(() -> ResourceManager.getResource(9002, false) != null, 10000);
        assertEquals(9002, ResourceManager.getResource(9002, false).id);
    }

    /**
     * Asks for an id the server can't give, then blocks on one it can: the first stays out of the
     * cache, the second loads.
     */
    private static void assertSkippedAndLaterLoadGoesOn(int id, int laterId) throws Exception {
        int before = requests;
        assertNull(ResourceManager.getResource(id, false));
        Emulator.waitFor(() -> requests > before, 10000);
        Thread.sleep(300);
        assertNull(ResourceManager.getResource(id, false));
        assertEquals(laterId, ResourceManager.getResource(laterId, true).id);
    }

    @Test
    public void aMissingResourceIsNotCachedAndHoldsUpNoLaterDownload() throws Exception {
        assertSkippedAndLaterLoadGoesOn(8001, 9004);
    }

    @Test
    public void aFileOfAnUnknownTypeIsNotCachedAndLaterLoadsGoOn() throws Exception {
        assertSkippedAndLaterLoadGoesOn(9201, 9005);
    }
}
