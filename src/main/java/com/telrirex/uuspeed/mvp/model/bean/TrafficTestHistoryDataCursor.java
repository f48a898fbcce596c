/*
 * Writes TrafficTestHistoryData entities into an ObjectBox store through a native cursor handle.
 * The property ids cached from TrafficTestHistoryData_ tell the native collect call which slot
 * each value fills. put sends every field of one entity in a single call, then stores the returned
 * id on the entity, and the nested Factory builds a cursor for a given transaction.
 */
package com.telrirex.uuspeed.mvp.model.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class TrafficTestHistoryDataCursor extends Cursor<TrafficTestHistoryData> {
    private final static TrafficTestHistoryData_.TrafficTestHistoryDataIdGetter ID_GETTER = TrafficTestHistoryData_.__ID_GETTER;

    /**
     * Each constant is a model property id, not an ordinal, read once at class load so put can
     * pass it straight to the collect call.
     */
    private final static int __ID_time = TrafficTestHistoryData_.time.id;
    private final static int __ID_ip = TrafficTestHistoryData_.ip.id;
    private final static int __ID_isp = TrafficTestHistoryData_.isp.id;
    private final static int __ID_countTime = TrafficTestHistoryData_.countTime.id;
    private final static int __ID_totalTraffic = TrafficTestHistoryData_.totalTraffic.id;
    private final static int __ID_speed = TrafficTestHistoryData_.speed.id;
    private final static int __ID_unit = TrafficTestHistoryData_.unit.id;

    public TrafficTestHistoryDataCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, TrafficTestHistoryData_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(TrafficTestHistoryData entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an entity into the box.
     *
     * @return The ID of the entity (new or existing).
     */
    @Override
    public final long put(TrafficTestHistoryData trafficTestHistoryData) {
        String ip = trafficTestHistoryData.getIp();
        // A null string is sent with property id 0 instead of its own id, which marks the slot
        // unused; a null ip gives __id2 = 0, so no ip value is written.
        int __id2 = ip != null ? __ID_ip : 0;
        String isp = trafficTestHistoryData.getIsp();
        int __id3 = isp != null ? __ID_isp : 0;
        String speed = trafficTestHistoryData.getSpeed();
        int __id7 = speed != null ? __ID_speed : 0;

        // Flag 3 combines the first and complete put flags, so this one call both opens and
        // finishes the record. The slots are three strings, an unused byte array, three longs
        // (time, countTime and the int unit widened to long), three unused ints, an unused float
        // and one double for totalTraffic.
        long __assignedId = collect313311(cursor, trafficTestHistoryData.getId(), 3,
                __id2, ip, __id3, isp, __id7, speed, 0,
                null, __ID_time, trafficTestHistoryData.getTime(), __ID_countTime, trafficTestHistoryData.getCountTime(),
                __ID_unit, trafficTestHistoryData.getUnit(), 0, 0, 0, 0, 0, 0,
                0, 0.0F, __ID_totalTraffic, trafficTestHistoryData.getTotalTraffic());
        // Writing the id back lets a later put of the same object update that record instead of
        // inserting another.
        trafficTestHistoryData.setId(__assignedId);
        return __assignedId;
    }

    static final class Factory implements CursorFactory<TrafficTestHistoryData> {
        @Override
        public Cursor<TrafficTestHistoryData> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new TrafficTestHistoryDataCursor(tx, cursor, boxStore);
        }
    }
}
