/*
 * Base class that keeps one subclass-defined blob in record 1 of a named RMS record store. save
 * serializes the subclass through writeData into memory, then writes it with setRecord or
 * addRecord. load reads the record back and passes it to readData. The store is opened on demand
 * and closed after each read or write, with recordStore reset to null so the next call reopens it.
 * Exceptions from RMS calls inside the helpers are printed, and others are rethrown as unchecked.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

public abstract class RecordStoreData {

    private String recordName;
    /**
     * Null whenever the store is closed; closeStore always resets it, so each operation reopens
     * the store.
     */
    private RecordStore recordStore;

    public RecordStoreData(final String recordName) {
        this.recordName = recordName;
    }

    public final void load() {
        try {
            if (this.recordStore == null) {
                this.openStore();
            }
            // An empty store leaves the subclass fields as they are, and readData is not called.
            if (!this.hasRecords()) {
                return;
            }
            ByteArrayInputStream byteArrayInputStream = null;
            DataInputStream dataInputStream = null;
            try {
                // readRecord closes the store before returning, so readData parses bytes that are
                // already in memory.
                final byte[] record = this.readRecord();
                if (record == null) {
                    return;
                }
                byteArrayInputStream = new ByteArrayInputStream(record);
                dataInputStream = new DataInputStream(byteArrayInputStream);
                this.readData(dataInputStream);
            }
            finally {
                if (dataInputStream != null) {
                    dataInputStream.close();
                }
                if (byteArrayInputStream != null) {
                    byteArrayInputStream.close();
                }
                if (this.recordStore != null) {
                    this.recordStore.closeRecordStore();
                }
            }
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * The data is serialized fully before the store is opened for the write, so a writeData
     * failure never touches the store.
     */
    public final void save() {
        try {
            if (this.recordStore == null) {
                this.openStore();
            }
            ByteArrayOutputStream byteArrayOutputStream = null;
            DataOutputStream dataOutputStream = null;
            try {
                byteArrayOutputStream = new ByteArrayOutputStream();
                dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                this.writeData(dataOutputStream);
                final byte[] byteArray = byteArrayOutputStream.toByteArray();
                try {
                    if (this.recordStore == null) {
                        this.openStore();
                    }
                    // The first record added to an RMS store gets ID 1, so addRecord on an empty
                    // store creates the record that later saves overwrite with setRecord.
                    if (this.hasRecords()) {
                        this.recordStore.setRecord(1, byteArray, 0, byteArray.length);
                    }
                    else {
                        this.recordStore.addRecord(byteArray, 0, byteArray.length);
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                finally {
                    // closeStore nulls the field, so the outer finally does not close the store a
                    // second time.
                    this.closeStore();
                }
            }
            finally {
                if (dataOutputStream != null) {
                    dataOutputStream.close();
                }
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
                if (this.recordStore != null) {
                    this.recordStore.closeRecordStore();
                }
            }
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public abstract void readData(final DataInputStream in) throws IOException;

    public abstract void writeData(final DataOutputStream out) throws IOException;

    /**
     * The true argument creates the store if it is missing. On failure the field stays null, and
     * the next use of it throws NullPointerException.
     */
    private void openStore() {
        try {
            this.recordStore = RecordStore.openRecordStore(this.recordName, true);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void closeStore() {
        try {
            this.recordStore.closeRecordStore();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            this.recordStore = null;
        }
    }

    /**
     * Leaves the store open for the caller's next step.
     */
    public final boolean hasRecords() {
        if (this.recordStore == null) {
            this.openStore();
        }
        try {
            return this.recordStore.getNumRecords() > 0;
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Returns null on failure, which load treats as nothing to read; the store is closed in every
     * case.
     */
    private byte[] readRecord() {
        try {
            return this.recordStore.getRecord(1);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        finally {
            this.closeStore();
        }
    }

    // passes checked exceptions on without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as-is. At a
        // call site without a throws clause, T is inferred as RuntimeException, and the return
        // type lets callers write throw rethrow(x) to end the method.
        throw (T) thrown;
    }
}
