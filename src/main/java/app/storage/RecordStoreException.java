package app.storage;

public class RecordStoreException extends Exception {
    public RecordStoreException(String message) {
        super(message);
    }
}
