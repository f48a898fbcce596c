/*
 * Writes HistoryData entities into an ObjectBox store. put reads every field from the entity and
 * passes them to the native cursor in five collect calls, each pairing a property id with a value.
 * The last call returns the stored id, which is written back onto the entity. The __ID_ constants
 * copy property ids from HistoryData_ once at class load, and HistoryData_ exposes the nested
 * Factory through which the store creates these cursors.
 */
package com.telrirex.uuspeed.mvp.model.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for the HistoryData entity, used internally by its box.
 */
public final class HistoryDataCursor extends Cursor<HistoryData> {

    /**
     * Uses the id getter instance declared in HistoryData_, so getId and the entity info read ids
     * the same way.
     */
    private static final HistoryData_.HistoryDataIdGetter ID_GETTER = HistoryData_.__ID_GETTER;


    /**
     * Each constant is a property id, not a position; __ID_update is 26 because
     * HistoryData_.update is declared with id 26.
     */
    private final static int __ID_time = HistoryData_.time.id;
    private final static int __ID_type = HistoryData_.type.id;
    private final static int __ID_ping = HistoryData_.ping.id;
    private final static int __ID_up = HistoryData_.up.id;
    private final static int __ID_down = HistoryData_.down.id;
    private final static int __ID_longitude = HistoryData_.longitude.id;
    private final static int __ID_latitude = HistoryData_.latitude.id;
    private final static int __ID_netType = HistoryData_.netType.id;
    private final static int __ID_netName = HistoryData_.netName.id;
    private final static int __ID_netSignal = HistoryData_.netSignal.id;
    private final static int __ID_lac = HistoryData_.lac.id;
    private final static int __ID_cid = HistoryData_.cid.id;
    private final static int __ID_rank = HistoryData_.rank.id;
    private final static int __ID_server = HistoryData_.server.id;
    private final static int __ID_share_url = HistoryData_.share_url.id;
    private final static int __ID_update = HistoryData_.update.id;
    private final static int __ID_rate = HistoryData_.rate.id;
    private final static int __ID_score = HistoryData_.score.id;
    private final static int __ID_addr = HistoryData_.addr.id;
    private final static int __ID_server_status = HistoryData_.server_status.id;
    private final static int __ID_operator = HistoryData_.operator.id;
    private final static int __ID_rdid = HistoryData_.rdid.id;
    private final static int __ID_event_status = HistoryData_.event_status.id;
    private final static int __ID_animate = HistoryData_.animate.id;
    private final static int __ID_outer_ip = HistoryData_.outer_ip.id;
    private final static int __ID_inner_ip = HistoryData_.inner_ip.id;
    private final static int __ID_tik = HistoryData_.tik.id;
    private final static int __ID_loss = HistoryData_.loss.id;
    private final static int __ID_show_server = HistoryData_.show_server.id;

    public HistoryDataCursor(Transaction tx, long cursorHandle, BoxStore boxStore) {
        super(tx, cursorHandle, HistoryData_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(HistoryData entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(HistoryData entity) {
        String type = entity.getType();
        // A null string is passed with property id 0, which marks its slot as empty. A null type
        // therefore becomes the pair (0, null), and the property is left out of the record.
        int __id2 = type != null ? __ID_type : 0;
        String netType = entity.getNetType();
        int __id6 = netType != null ? __ID_netType : 0;
        String netName = entity.getNetName();
        int __id7 = netName != null ? __ID_netName : 0;
        String server = entity.getServer();
        int __id9 = server != null ? __ID_server : 0;

        // The first collect call passes 1 in the flags position and the middle calls pass 0. The
        // final call passes 2 together with the entity's id, and only its return value is the
        // assigned id, so the calls must stay in this order.
        collect400000(cursor, 0, 1, __id2, type, __id6, netType, __id7, netName, __id9, server);

        String share_url = entity.getShare_url();
        int __id10 = share_url != null ? __ID_share_url : 0;
        String addr = entity.getAddr();
        int __id14 = addr != null ? __ID_addr : 0;
        String server_status = entity.getServer_status();
        int __id15 = server_status != null ? __ID_server_status : 0;
        String operator = entity.getOperator();
        int __id16 = operator != null ? __ID_operator : 0;

        collect400000(cursor, 0, 0, __id10, share_url, __id14, addr, __id15, server_status, __id16, operator);

        String outer_ip = entity.getOuter_ip();
        int __id18 = outer_ip != null ? __ID_outer_ip : 0;
        String inner_ip = entity.getInner_ip();
        int __id19 = inner_ip != null ? __ID_inner_ip : 0;
        String show_server = entity.getShow_server();
        int __id20 = show_server != null ? __ID_show_server : 0;

        // Besides the three strings, this call carries one empty (0, null) slot, then time, rank
        // and score, the three int fields, longitude and ping.
        collect313311(cursor, 0, 0, __id18, outer_ip, __id19, inner_ip, __id20, show_server, 0, null, __ID_time, entity.getTime(), __ID_rank, entity.getRank(), __ID_score, entity.getScore(), __ID_netSignal, entity.getNetSignal(), __ID_lac, entity.getLac(), __ID_cid, entity.getCid(), __ID_longitude, entity.getLongitude(), __ID_ping, entity.getPing());

        // Zero pairs fill slots this call has no values for; the id argument stays 0 because this
        // is not the final call.
        collect002033(cursor, 0, 0, __ID_update, entity.getUpdate(), __ID_rdid, entity.getRdid(), __ID_latitude, entity.getLatitude(), 0, 0, 0, 0, __ID_up, entity.getUp(), __ID_down, entity.getDown(), __ID_rate, entity.getRate());

        // Event status, animate, tik and loss finish the record. Across the five calls, every
        // property except id is passed exactly once.
        long __assignedId = collect002033(cursor, entity.getId(), 2, __ID_event_status, entity.getEvent_status(), __ID_animate, entity.getAnimate(), 0, 0, 0, 0, 0, 0, __ID_tik, entity.getTik(), __ID_loss, entity.getLoss(), 0, 0);
        // The id is written back onto the same object, so a later put of it carries this id.
        entity.setId(__assignedId);
        return __assignedId;
    }

    @Internal
    static final class Factory implements CursorFactory<HistoryData> {
        @Override
        public Cursor<HistoryData> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new HistoryDataCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
