package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * 记录存储: records by list position (ids 1, 2, ...), which MIDP cannot give since it never
 * reuses a record id. The whole list lives in one MIDP record: int count; per position int
 * length (-1 = absent) and the bytes. Every change is written back at once. No checked
 * exceptions: a failure is logged and the record reads as absent.
 */
public final class RecordStore2 {

    private RecordStore store;

    private String name;

    // MIDP id of the record holding the list, 0 until it exists.
    private int listId;

    // byte[] (or null) at index id.
    private Vector records = new Vector();

    public RecordStore2() {}

    public final boolean isOpen(String name) {
        return this.store != null && name.equals(this.name);
    }

    /**
     * Opens the store, creating it if needed, and reads the list.
     */
    public final void open(String name) {

        close();
        this.records = new Vector();
        this.listId = 0;
        try {
            this.store = RecordStore.openRecordStore(name, true);
            this.name = name;
            if (this.store.getNumRecords() > 0) {

                RecordEnumeration e = this.store.enumerateRecords(null, null, false);
                this.listId = e.nextRecordId();
                e.destroy();
                DataInputStream in = new DataInputStream(
                        new ByteArrayInputStream(this.store.getRecord(this.listId)));
                int count = in.readInt();
                for (int i = 0; i < count; i++) {

                    int length = in.readInt();
                    byte[] data = null;
                    if (length >= 0) {
                        data = new byte[length];
                        in.readFully(data);
                    }
                    this.records.addElement(data);
                }
            }
        } catch (Exception ex) {
            DebugLog.print("记录打开失败: " + name + " " + ex);
        }
    }

    public final void close() {

        if (this.store != null) {
            try {
                this.store.closeRecordStore();
            } catch (Exception ex) {
            }
        }
        this.store = null;
        this.name = null;
    }

    /**
     * The record at id, or null when absent.
     */
    public final byte[] getRecord(int id) {

        if (id < 0 || id >= this.records.size()) {
            return null;
        }
        return (byte[]) this.records.elementAt(id);
    }

    /**
     * Replaces the record at id, or creates it.
     */
    public final void setRecord(int id, byte[] data) {

        if (id < 0) {
            return;
        }
        while (this.records.size() <= id) {
            this.records.addElement(null);
        }
        this.records.setElementAt(data, id);
        save();
    }

    public final void deleteRecord(int id) {

        if (id < 0 || id >= this.records.size()) {
            return;
        }
        this.records.setElementAt(null, id);
        // Drops the empty tail, so the list stays as short as its last record.
        while (this.records.size() > 0 && this.records.lastElement() == null) {
            this.records.removeElementAt(this.records.size() - 1);
        }
        save();
    }

    /**
     * Writes the list back into its MIDP record.
     */
    private void save() {

        if (this.store == null) {
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(this.records.size());
            for (int i = 0; i < this.records.size(); i++) {

                byte[] data = (byte[]) this.records.elementAt(i);
                if (data == null) {
                    out.writeInt(-1);
                } else {
                    out.writeInt(data.length);
                    out.write(data);
                }
            }
            byte[] list = bytes.toByteArray();
            if (this.listId == 0) {
                this.listId = this.store.addRecord(list, 0, list.length);
            } else {
                this.store.setRecord(this.listId, list, 0, list.length);
            }
        } catch (Exception ex) {
            DebugLog.print("记录保存失败: " + this.name + " " + ex);
        }
    }
}
