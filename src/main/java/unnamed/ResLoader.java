package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * HTTP 下载器: one GET at a time on its own thread. response holds the body once a 200 answer is
 * read in full, and stays null on any failure.
 */
public final class ResLoader implements Runnable {

    public volatile byte[] response;

    private volatile boolean busy;

    private String url;

    /**
     * chunks is the read buffer size in KB.
     */
    private int bufSize;

    public ResLoader(int chunks) {
        this.bufSize = (chunks > 0 ? chunks : 1) * 1024;
    }

    /**
     * Starts a GET of url; false while the previous one is still running.
     */
    public final synchronized boolean start(String url) {

        if (this.busy) {
            return false;
        }
        this.busy = true;
        this.response = null;
        this.url = url;
        new Thread(this).start();
        return true;
    }

    public final boolean isBusy() {
        return this.busy;
    }

    /**
     * Hands the finished download over and clears it.
     */
    public final byte[] getResponse() {

        byte[] data = this.response;
        this.response = null;
        return data;
    }

    public final void run() {

        HttpConnection conn = null;
        InputStream in = null;
        byte[] data = null;
        try {
            conn = (HttpConnection) Connector.open(this.url);
            conn.setRequestMethod(HttpConnection.GET);
            if (conn.getResponseCode() == HttpConnection.HTTP_OK) {

                in = conn.openInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[this.bufSize];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                data = out.toByteArray();
            }
        } catch (Exception ex) {
            DebugLog.print("HTTP 下载失败: " + this.url + " " + ex);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (IOException ex) {
            }
        }
        // The response is set before busy drops, so a reader that sees !busy sees it too.
        this.response = data;
        this.busy = false;
    }
}
