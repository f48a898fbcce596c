/*
 * Writes PingTestHistoryData objects into the store. put splits the nine fields over two native
 * collect calls: the first opens the write and carries url, time and five of the six ints; the
 * second adds min, passes the real id and finishes. The returned id is set back on the object, and
 * the nested factory lets the store create these cursors inside a transaction.
 */
package com.telrirex.uuspeed.mvp.model.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class PingTestHistoryDataCursor extends Cursor<PingTestHistoryData> {
    private static final PingTestHistoryData_.PingTestHistoryDataIdGetter ID_GETTER = PingTestHistoryData_.__ID_GETTER;


    /**
     * Each constant is the property id from PingTestHistoryData_, not the ordinal: __ID_url is 4
     * and __ID_loss is 3.
     */
    private final static int __ID_time = PingTestHistoryData_.time.id;
    private final static int __ID_url = PingTestHistoryData_.url.id;
    private final static int __ID_loss = PingTestHistoryData_.loss.id;
    private final static int __ID_send = PingTestHistoryData_.send.id;
    private final static int __ID_revice = PingTestHistoryData_.revice.id;
    private final static int __ID_max = PingTestHistoryData_.max.id;
    private final static int __ID_avg = PingTestHistoryData_.avg.id;
    private final static int __ID_min = PingTestHistoryData_.min.id;

    public PingTestHistoryDataCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, PingTestHistoryData_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(PingTestHistoryData entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * @return The entity ID.
     */
    @Override
    public long put(PingTestHistoryData entity) {
        String url = entity.getUrl();
        // A null url gets slot id 0, so it is skipped instead of stored.
        int __id2 = url != null ? __ID_url : 0;

        // Opens the write with flag 1 and id 0. The first three long slots take time, loss and
        // send (the ints are widened to long), and the int slots take revice, max and avg, which
        // leaves no slot for min.
        collect313311(cursor, 0, 1,
                __id2, url, 0, null,
                0, null, 0, null,
                __ID_time, entity.getTime(), __ID_loss, entity.getLoss(),
                __ID_send, entity.getSend(), __ID_revice, entity.getRevice(),
                __ID_max, entity.getMax(), __ID_avg, entity.getAvg(),
                0, 0, 0, 0);
        long id = entity.getId();
        // min goes through a long slot of a second call, which passes the object's id with flag 2
        // to finish the write and returns the id the store assigned.
        long __assignedId = collect004000(cursor, id, 2, __ID_min, entity.getMin(), 0, 0, 0, 0, 0, 0);
        entity.setId(__assignedId);
        return __assignedId;
    }


    static final class Factory implements CursorFactory<PingTestHistoryData> {
        @Override
        public Cursor<PingTestHistoryData> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new PingTestHistoryDataCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
