package app.storage;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import app.platform.StorageConfig;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Files;

import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Record stores as the game keeps its settings in them: files under StorageConfig.rootDir, read
 * through the desktop backend's local files.
 */
class RecordStoreTest {

    @BeforeEach
    void useFreshRoot() {
        Gdx.files = new Lwjgl3Files();
        StorageConfig.rootDir = "target/rms-test/" + UUID.randomUUID();
    }

    @Test
    void keepsRecordsAcrossReopening() throws Exception {
        RecordStore store = RecordStore.openRecordStore("game0_sound", true);
        assertEquals(1, store.addRecord(new byte[] {9, 50, 7}, 1, 1));
        assertEquals(2, store.addRecord("user".getBytes(), 0, 4));
        store.setRecord(1, new byte[] {75}, 0, 1);
        store.closeRecordStore();

        RecordStore reopened = RecordStore.openRecordStore("game0_sound", false);
        assertEquals(2, reopened.getNumRecords());
        assertArrayEquals(new byte[] {75}, reopened.getRecord(1));
        assertArrayEquals("user".getBytes(), reopened.getRecord(2));
        // Ids continue after the highest one loaded.
        assertEquals(3, reopened.addRecord(new byte[0], 0, 0));
        reopened.closeRecordStore();
    }

    @Test
    void missingStoreOpensEmptyAndBadIdsAreRefused() throws Exception {
        RecordStore store = RecordStore.openRecordStore("game0_never_written", false);
        assertEquals(0, store.getNumRecords());
        assertThrows(RecordStoreException.class, () -> store.getRecord(1));
        assertThrows(RecordStoreException.class, () -> store.setRecord(1, new byte[1], 0, 1));
        assertThrows(RecordStoreException.class, () -> store.addRecord(new byte[2], 1, 2));
        store.closeRecordStore();
        assertThrows(RecordStoreException.class, () -> store.getRecord(1));
    }

    @Test
    void deleteIsRefusedWhileOpenAndRemovesTheFileAfterClose() throws Exception {
        RecordStore store = RecordStore.openRecordStore("game0_remember", true);
        store.addRecord(new byte[] {1}, 0, 1);
        assertThrows(RecordStoreException.class, () -> RecordStore.deleteRecordStore("game0_remember"));
        assertArrayEquals(new String[] {"game0_remember"}, RecordStore.listRecordStores());

        store.closeRecordStore();
        RecordStore.deleteRecordStore("game0_remember");
        assertEquals(0, RecordStore.listRecordStores().length);
        RecordStore recreated = RecordStore.openRecordStore("game0_remember", true);
        assertEquals(0, recreated.getNumRecords());
        recreated.closeRecordStore();
    }
}
