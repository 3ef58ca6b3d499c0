/*
 * Keeps numbered byte records for a named store in a local file under StorageConfig.rootDir and
 * mirrors them in memory. openStore caches one instance per name in a static table, so later opens
 * of that name return the same instance until closeRecordStore removes it; a new instance reads
 * the file when it is built. Each addRecord or setRecord rewrites the whole file: a count byte,
 * then each record's id, length and bytes. deleteRecordStore refuses names that are still open,
 * and listRecordStores reports every entry name in the root directory.
 */
package app.storage;

import app.platform.StorageConfig;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RecordStore {
    /**
     * Maps a name to its open instance; an entry exists from openStore until closeRecordStore, and
     * deleteRecordStore checks it.
     */
    private static final Hashtable openStores = new Hashtable();
    private final String name;
    private final Hashtable records;
    /**
     * Id that the next addRecord hands out; it starts at 1 and after loading is one more than the
     * highest stored id.
     */
    private int nextRecordId;
    private boolean open;

    private RecordStore(String name) throws RecordStoreException {
        this.name = name;
        this.nextRecordId = 1;
        this.records = new Hashtable();
        this.open = true;
        this.loadRecords();
    }

    private static void deleteFile(String path) {
        FileHandle file = Gdx.files.local(StorageConfig.rootDir + "/" + path);
        if (file.exists()) {
            file.delete();
        }

    }

    public static void deleteRecordStore(String recordStoreName) throws RecordStoreException {
        if (recordStoreName != null && !recordStoreName.isEmpty()) {
            if (openStores.containsKey(recordStoreName)) {
                throw new RecordStoreException("Cannot delete open record store");
            } else {
                deleteFile(recordStoreName);
            }
        } else {
            throw new RecordStoreException("Record store name cannot be null or empty");
        }
    }

    /**
     * Returns an empty array when the root directory is missing or is not a directory.
     */
    public static String[] listRecordStores() {
        List storeNames = new ArrayList();
        FileHandle rootDir = Gdx.files.local(StorageConfig.rootDir);
        if (rootDir.exists() && rootDir.isDirectory()) {
            FileHandle[] children = rootDir.list();

            for (FileHandle file : children) {
                storeNames.add(file.name());
            }
        }

        return (String[])storeNames.toArray(new String[0]);
    }

    /**
     * A missing file leaves the store empty. Ids 1, 2 and 5 in the file give nextRecordId 6, so
     * the next added record gets id 6.
     */
    private void loadRecords() throws RecordStoreException {
        byte[] data = readFileBytes(this.name);
        if (data != null) {
            try {
                ByteArrayInputStream bais = new ByteArrayInputStream(data);

                try {
                    DataInputStream dis = new DataInputStream(bais);

                    try {
                        // The count byte is too narrow for large stores, so records are read
                        // until the data ends.
                        dis.readByte();

                        // Each record is an int id, an int length and that many bytes. A file that
                        // ends inside an id or length makes readInt throw EOFException, which
                        // becomes a RecordStoreException below.
                        while(bais.available() > 0) {
                            int recordId = dis.readInt();
                            int length = dis.readInt();
                            byte[] recordData = new byte[length];
                            dis.read(recordData);
                            this.records.put(recordId, recordData);
                            if (recordId >= this.nextRecordId) {
                                this.nextRecordId = recordId + 1;
                            }
                        }
                    } catch (Throwable readError) {
                        try {
                            dis.close();
                        } catch (Throwable closeError) {
                            readError.addSuppressed(closeError);
                        }

                        throw readError;
                    }

                    dis.close();
                } catch (Throwable streamError) {
                    try {
                        bais.close();
                    } catch (Throwable closeError) {
                        streamError.addSuppressed(closeError);
                    }

                    throw streamError;
                }

                bais.close();
            } catch (IOException e) {
                throw new RecordStoreException("Failed to load data: " + e.getMessage());
            }
        }
    }

    private static byte[] readFileBytes(String path) {
        FileHandle file = Gdx.files.local(StorageConfig.rootDir + "/" + path);
        return file.exists() ? file.readBytes() : null;
    }

    public static RecordStore openRecordStore(String recordStoreName, boolean createIfNecessary) throws RecordStoreException {
        return openStore(recordStoreName, createIfNecessary, 0, false);
    }

    /**
     * An existing open instance is returned as it is. A new one is cached only after its
     * constructor has loaded the file, so a load failure caches nothing.
     */
    public static RecordStore openStore(String name, boolean createIfNecessary, int versionRequest, boolean versionVerify) throws RecordStoreException {
        if (name != null && !name.isEmpty()) {
            RecordStore recordStore = (RecordStore)openStores.get(name);
            if (recordStore != null) {
                return recordStore;
            } else {
                RecordStore newRecordStore = new RecordStore(name);
                openStores.put(name, newRecordStore);
                return newRecordStore;
            }
        } else {
            throw new RecordStoreException("Record store name cannot be null or empty");
        }
    }

    private static void writeFile(String path, byte[] data) {
        FileHandle file = Gdx.files.local(StorageConfig.rootDir + "/" + path);
        file.writeBytes(data, false);
    }

    /**
     * The count is written with writeByte, so only its low 8 bits are kept: 300 records store 44.
     * Records follow in the table's iteration order, which loading does not depend on.
     */
    private void saveRecords() throws RecordStoreException {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeByte(this.records.size());
            Iterator iterator = this.records.entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry entry = (Map.Entry)iterator.next();
                dos.writeInt((Integer)entry.getKey());
                dos.writeInt(((byte[])entry.getValue()).length);
                dos.write((byte[])entry.getValue());
            }

            // writeFile overwrites rather than appends, so after this the file holds just the
            // current table.
            writeFile(this.name, baos.toByteArray());
        } catch (IOException e) {
            throw new RecordStoreException("Failed to store data: " + e.getMessage());
        }
    }

    public int addRecord(byte[] data, int offset, int numBytes) throws RecordStoreException {
        if (!this.open) {
            throw new RecordStoreException("Record store is closed");
        } else if (data == null) {
            throw new RecordStoreException("Data cannot be null");
        } else if (offset >= 0 && numBytes >= 0 && offset + numBytes <= data.length) {
            byte[] recordData = new byte[numBytes];
            System.arraycopy(data, offset, recordData, 0, numBytes);
            // The id is taken and advanced before saving, so a save that throws still leaves the
            // record in memory under that id.
            int recordId = this.nextRecordId++;
            this.records.put(recordId, recordData);
            this.saveRecords();
            return recordId;
        } else {
            throw new RecordStoreException("Invalid offset or length");
        }
    }

    public void closeRecordStore() {
        // Closing twice is harmless. The instance keeps its records, but add, get and set then
        // throw.
        if (this.open) {
            this.open = false;
            openStores.remove(this.name);
        }
    }

    public int getNumRecords() {
        return this.records.size();
    }

    public byte[] getRecord(int recordId) throws RecordStoreException {
        if (!this.open) {
            throw new RecordStoreException("Record store is closed");
        } else if (!this.records.containsKey(recordId)) {
            throw new RecordStoreException("Record does not exist");
        } else {
            // Returns the array held in the table, not a copy.
            return (byte[])this.records.get(recordId);
        }
    }

    public void setRecord(int recordId, byte[] data, int offset, int numBytes) throws RecordStoreException {
        if (!this.open) {
            throw new RecordStoreException("Record store is closed");
        } else if (data == null) {
            throw new RecordStoreException("Data cannot be null");
        } else if (offset >= 0 && numBytes >= 0 && offset + numBytes <= data.length) {
            // Only existing ids can be replaced; setRecord never creates an id or moves
            // nextRecordId.
            if (!this.records.containsKey(recordId)) {
                throw new RecordStoreException("Record does not exist");
            } else {
                byte[] recordData = new byte[numBytes];
                System.arraycopy(data, offset, recordData, 0, numBytes);
                this.records.put(recordId, recordData);
                this.saveRecords();
            }
        } else {
            throw new RecordStoreException("Invalid offset or length");
        }
    }
}
