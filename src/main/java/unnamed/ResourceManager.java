/*
 * Keeps loaded resources in a cache keyed by id. A miss is filled first from a bundled
 * /data/<id>.dat file, then through an HTTP download via ResLoader, then through a ResStore when
 * one is set. getResource either loads and waits, or queues the id in pending for the worker
 * thread that configure starts. The worker's run loop retries pending ids until they load. One
 * download runs at a time, and packetBuf records which id it was for. Cached Sprite pixels count
 * against cacheLimit, and the oldest entries are evicted first.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 资源管理者类.
 */
public final class ResourceManager implements Runnable {

    // 资源的基准地址
    public static String baseUrl =  "http://192.168.12.205/res/";

    /**
     * Null when configure got no URL, which turns HTTP loading off.
     */
    private static ResLoader loader = null;

    private static ResStore store = null;

    private static boolean running = true;

    /**
     * The last download request as a command byte plus a big-endian id; it is the only record of
     * which id the loader's response belongs to.
     */
    public static byte[] packetBuf = new byte[3];

    public static byte cmdReset = 0;

    public static byte cmdFetch = 2;

    public static Hashtable cache = new Hashtable();

    public static Vector cacheOrder = new Vector();

    public static int cacheSize = 0;
    /**
     * Counted in Sprite pixels (width times height), not bytes. The default works out to 200*1024
     * = 204800, * 1800 = 368640000, / 1024 = 360000, and configure replaces it.
     */
    public static int cacheLimit = 200 * 1024 * 1800/1024;

    /**
     * Ids for the worker to retry; getResource keeps duplicates out.
     */
    private static Vector pending = new Vector();

    private static Thread worker = null;

    public static boolean paused;

    /**
     * Guards only the bundled-file lookup; cacheResource and removeCached lock the class instead.
     */
    public static Object lock = new Object();

    /**
     * Counts idle 50 ms worker passes; more than 600 in a row, about 30 s, triggers a heartbeat.
     */
    public static long idleTicks = 0L;

    /**
     * 配置资源.
     * @param url
     * @param chunks
     * @param limit
     */
    public static final void configure(String url, int chunks, int limit) {

        // Every configure call clears store.
        store = null;
        if (url != null) {
            baseUrl = url;
            loader = new ResLoader(chunks);
        } else {
            loader = null;
        }
        cacheLimit = limit;

        running = true;
        // Only the first call starts a worker; later calls change only the settings it reads.
        if (worker == null) {

            worker = new Thread(new ResourceManager());
            worker.start();
        }
    }

    /**
     * 填充数据包.
     * @param cmd
     * @param resId
     */
    private static void fillPacket(byte cmd, short resId) {

        packetBuf[0] = cmd;
        // For example, id 0x0123 is stored as the bytes 0x01 and 0x23.
        packetBuf[1] = (byte) ((resId & 0xff00) >> 8);
        packetBuf[2] = (byte) (resId & 0xff);
    }

    /**
     * 获取资源.
     * @param resId
     * @param wait
     * @return
     */
    public static final Resource getResource(int resId, boolean wait) {

        // A negative id means no resource and is never queued.
        if (resId < 0) {

            return null;
        }

        Resource res = peekCached(resId);
        if (res != null) {

            return res;
        }

        // With wait, only the bundled file is tried here (fromCacheOnly is true); if that fails,
        // the id is queued and polled below.
        if ((wait) && ((res = loadResource(resId, wait, true)) != null)) {

            return res;
        }

        // A non-waiting request is dropped unqueued while the cache is more than 10000 pixels over
        // its limit.
        if ((!wait) && (cacheLimit + 10000 < cacheSize)) {

            return null;
        }

        Integer idWrapper = new Integer(resId);

        if (!pending.contains(idWrapper)) {

            pending.addElement(idWrapper);

            DebugLog.print("add reqId" + resId);
        }

        if (wait) {

            long startTime = System.currentTimeMillis();
            // Waits up to 60 s. On the worker thread, this loop drives loadResource itself, since
            // the run loop is blocked; any other thread sleeps and lets the worker fill the cache.
            while ((res = peekCached(resId)) == null) {

                if (System.currentTimeMillis() - startTime > 60000L) {

                    DebugLog.print("异常，主线程载入资源超时：" + resId);
                    DebugLog.print("资源下载超时，请退出重登并检查网络!" + resId);
                    return null;
                }
                if (Thread.currentThread() == worker) {

                    loadResource(resId, wait, false);
                } else {

                	//主线程睡眠50豪秒
                    ThreadUtil.sleepMain(50L);
                }
            }
            return peekCached(resId);
        }
        return null;
    }

    /**
     * 从资源管理者中获取图片资源。
     * @param resId
     * @return
     */
    public static final ImageResource getImage(int resId) {

        return fetchImage(resId, true);
    }

    public static final ImageResource fetchImage(int resId, boolean wait) {

        Resource res;
        if ((res = getResource(resId, wait)) != null) {

            return (ImageResource) res;
        } else {
            return null;
        }
    }

    public static final synchronized void removeCached(int resId) {

        // Keys are Integer objects, which compare by value, so a fresh wrapper finds the entry.
        Integer idWrapper = new Integer(resId);
        Object obj = cache.remove(idWrapper);
        // A Sprite gives its pixels back, as cacheResource counts them.
        if (obj instanceof Sprite) {
            Sprite bmp = (Sprite) obj;
            cacheSize -= bmp.getWidth() * bmp.getHeight();
        }
        for (int i = 0; i < cacheOrder.size(); i++) {
            if (((Integer) cacheOrder.elementAt(i)).intValue() == resId) {
                cacheOrder.removeElementAt(i);
            }
        }
    }

    private static Resource loadResource(int resId, boolean wait, boolean fromCacheOnly) {

        int origId = resId;

        Resource res;
        if ((res = peekCached(resId)) != null) {
            return res;
        }

        DataInputStream dis = null;
        String path = "";

        synchronized (lock) {

            // For example, id 42 is looked up as /data/42.dat.
            InputStream is = lock.getClass().getResourceAsStream("/data/" + resId + ".dat");
            if (is != null) {

                dis = new DataInputStream(is);
            }
        }

        byte[] buf = null;
        // getResource's own first try passes fromCacheOnly as true, so that path never touches the
        // loader.
        if ((!fromCacheOnly) && (dis == null)) {

            // A finished download may belong to an earlier request, not to this call's id.
            if ((loader != null) && (!loader.isBusy()) && (loader.response != null)) {

                buf = loader.getResponse();
                // 下载结果对应上一次请求的资源ID
                resId = (packetBuf[1] << 8 & 0xFF00) + (packetBuf[2] & 0xFF);

                DebugLog.print("ID changed:" + origId + "->" + resId);

                // Resets the record of the last request to cmdReset with id 0.
                fillPacket(cmdReset, (short) 0);
            }

            if (buf != null) {

                dis = new DataInputStream(new ByteArrayInputStream(buf));
            }
        }

        if (dis != null) {

            try {

                res = Resource.readResource(dis);
                // The cache key is the id read from the stream, not resId. An unknown type gives
                // null, which is not cached.
                if (res != null) {
                    cacheResource(resId, res);
                }

                DebugLog.print("Get res : id=" + resId);
            } catch (IOException ioe) {
                DebugLog.print("从数据流创建资源时出错：" + resId);
                ioe.printStackTrace();
            } finally {
                try {
                    dis.close();
                } catch (IOException ioe) {
                }
            }
        }

        // Only origId's entry is returned; a response parsed for another id is cached but does not
        // satisfy this call.
        Resource peeked = peekCached(origId);
        if ((!fromCacheOnly) && (peeked == null) && (store != null) && ((peeked = store.poll(origId)) != null)) {

            cacheResource(peeked.id, peeked);
        }

        if (peeked != null) {

            return peeked;
        }

        if (!fromCacheOnly) {
            if (loader != null) {

                if (loader.isBusy()) {

                    // A non-waiting caller leaves while the single loader is in use; the worker
                    // retries later from pending.
                    if (!wait) {

                        return null;
                    }

                    for (; loader.isBusy();) {
                        ThreadUtil.sleepMain(50L);
                    }
                }
                // Download URL is baseUrl followed by the id and ".dat".
                path = baseUrl + origId + ".dat";
                if (!loader.start(path)) {

                    DebugLog.print("异常，HTTP下载启动失败！请检查是否有多线程调用readRes存在");
                    DebugLog.print("资源同步异常，请退出重登!");
                    return null;
                }
                // Recorded only after the download starts, so the response can be matched to this
                // id later.
                fillPacket(cmdFetch, (short) origId);

                if (!wait) {

                    return null;
                }

                for (; loader.isBusy();) {

                    if (Thread.currentThread() == worker) {

                    	//异步线程睡眠50毫秒
                        ThreadUtil.sleep(50L);
                    } else {

                    	//同步（主）线程睡眠50毫秒
                        ThreadUtil.sleepMain(50L);
                    }
                }

                // A waiting caller off the worker thread carries on even without a response; the
                // worker returns null and keeps the id pending.
                if (loader.response == null) {

                    if (Thread.currentThread() == worker) {

                        return null;
                    }

                    DebugLog.print("主线程下载资源，不允许返回非空，强制下载！");
                }

                // Re-enters getResource with waiting, which queues the id and waits until the
                // downloaded bytes are parsed into the cache by the code above.
                return getResource(origId, true);
            }

            if (store != null) {

                store.request(origId);
                idleTicks = 0L;
            }

            // A waiting caller polls the store every 50 ms for up to 25 s, then cancels the
            // request.
            if (wait) {

                Resource ret = null;
                long startTime = System.currentTimeMillis();

                do {

                    if (ret != null) {

                        return null;
                    }

                    if ((ret = store.poll(origId)) != null) {

                        cacheResource(origId, ret);
                        return ret;
                    }

                    if (Thread.currentThread() == worker) {

                        ThreadUtil.sleep(50L);
                    } else {

                        ThreadUtil.sleepMain(50L);
                    }
                } while (System.currentTimeMillis() - startTime <= 25000L);

                store.cancel(origId);
                DebugLog.print("socket 载入资源超时移除ID：" + origId);
            } else {

                return null;
            }
        } else {
            return null;
        }

        return null;
    }

    /**
     * The key comes from res.id; the resId argument does not affect it.
     */
    private static synchronized void cacheResource(int resId, Resource res) {

        cache.put(new Integer(res.id), res);
        cacheOrder.addElement(new Integer(res.id));

        if (res instanceof Sprite) {

            Sprite bmp = (Sprite) res;
            cacheSize += bmp.getWidth() * bmp.getHeight();

            // Evicts in insertion order until the total fits, which can include the entry just
            // added. Only Sprites change cacheSize; other entries are removed without changing it.
            while (cacheSize > cacheLimit) {

                // Eviction stalls while paused is set, still holding the class lock.
                while (paused) {

                    ThreadUtil.sleep(50L);
                }

                Integer topIdWrapper = (Integer) cacheOrder.elementAt(0);
                Resource topRes = (Resource) cache.get(topIdWrapper);

                if ((topRes instanceof Sprite)) {

                    Sprite topBmp = (Sprite) topRes;
                    cacheSize -= topBmp.getWidth() * topBmp.getHeight();
                }

                cache.remove(topIdWrapper);
                cacheOrder.removeElementAt(0);
            }
        }

        // An empty cache here means even the new Sprite was evicted, so the count is reset to 0.
        if (cacheOrder.size() <= 0) {

           DebugLog.print("资源缓存不足于放下一张单张图片：" + res.id);

            cacheSize = 0;
        }
    }

    private static Resource peekCached(int resId) {

        Integer idWrapper = new Integer(resId);

        // Not synchronized with cacheResource; it relies on Hashtable's own per-call locking.
        if (cache.containsKey(idWrapper)) {

            return (Resource) cache.get(new Integer(resId));
        }

        return null;
    }

    public final void run() {

        while (running) {

            if (pending.size() > 0) {

                // Sampled before the pass, so it tells whether this pass could start a download.
                boolean loaderFree = (loader == null) || (!loader.isBusy());
                for (int i = 0; i < pending.size(); i++) {

                    // Non-waiting loads: at most one id per pass can start the download, and the
                    // others return null and stay pending.
                    if (loadResource(((Integer) pending.elementAt(i)).intValue(), false, false) != null) {
                        pending.removeElementAt(i);
                    }
                }
                // The head took the free loader, so it goes to the back: an id that keeps failing
                // would otherwise take the loader each time ahead of the ids behind it.
                if ((loaderFree) && (pending.size() > 1)) {
                    pending.addElement(pending.elementAt(0));
                    pending.removeElementAt(0);
                }
                // 20 ms between passes while work is queued, 50 ms when idle.
                ThreadUtil.sleep(20L);
            } else {

                ThreadUtil.sleep(50L);
                idleTicks += 1L;

                // The heartbeat is sent only when a store exists.
                if ((store != null) && (idleTicks > 600L)) {

                    store.heartbeat();

                    idleTicks = 0L;
                }
            }
        }
    }

    public static final void stop() {
        // The worker checks this flag once per pass, so it ends after its current sleep; configure
        // sets the flag again.
        running = false;
    }
}
