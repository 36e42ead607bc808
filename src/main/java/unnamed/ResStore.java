package unnamed;

/**
 * 资源仓库 (socket loading). ResourceManager only declares one; nothing creates it, so every call
 * is a no-op.
 */
public class ResStore {

    public Resource poll(int id) {
        return null;
    }

    public void request(int id) {
    }

    public void cancel(int id) {
    }

    public void heartbeat() {
    }
}
