/*
 * Describes the HistoryData entity to ObjectBox: its class, names, entity id, one Property per
 * stored field, the id getter and the factory for HistoryDataCursor. Each Property records its
 * position in __ALL_PROPERTIES, its property id, Java type and name. The same objects serve as
 * query handles and as the source of the ids HistoryDataCursor passes when writing. Static fields
 * initialize in declaration order, so fields that others depend on come first.
 */
package com.telrirex.uuspeed.mvp.model.bean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "HistoryData", usable in queries.
 */
public final class HistoryData_ implements EntityInfo<HistoryData> {

    public static final Class<HistoryData> __ENTITY_CLASS = HistoryData.class;

    public static final String __DB_NAME = "HistoryData";

    public static final int __ENTITY_ID = 2;

    public static final String __ENTITY_NAME = "HistoryData";

    /**
     * Every box for this entity gets its cursors through this one factory instance.
     */
    public static final CursorFactory<HistoryData> __CURSOR_FACTORY = new HistoryDataCursor.Factory();

    @Internal
    static final HistoryDataIdGetter __ID_GETTER = new HistoryDataIdGetter();

    /**
     * Must stay above the Property fields. They receive __INSTANCE in their constructors and would
     * get null if it were declared later, since statics initialize in textual order.
     */
    public final static HistoryData_ __INSTANCE = new HistoryData_();

    /**
     * The arguments are position, property id, Java type and name. The extra true marks this as
     * the id property, stored under the name "id".
     */
    public final static Property<HistoryData> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public final static Property<HistoryData> time = new Property<>(__INSTANCE, 1, 2, long.class, "time");
    public final static Property<HistoryData> type = new Property<>(__INSTANCE, 2, 3, String.class, "type");
    public final static Property<HistoryData> ping = new Property<>(__INSTANCE, 3, 4, double.class, "ping");
    public final static Property<HistoryData> up = new Property<>(__INSTANCE, 4, 5, double.class, "up");
    public final static Property<HistoryData> down = new Property<>(__INSTANCE, 5, 6, double.class, "down");
    public final static Property<HistoryData> longitude = new Property<>(__INSTANCE, 6, 7, float.class, "longitude");
    public final static Property<HistoryData> latitude = new Property<>(__INSTANCE, 7, 8, float.class, "latitude");
    public final static Property<HistoryData> netType = new Property<>(__INSTANCE, 8, 9, String.class, "netType");
    public final static Property<HistoryData> netName = new Property<>(__INSTANCE, 9, 10, String.class, "netName");
    public final static Property<HistoryData> netSignal = new Property<>(__INSTANCE, 10, 11, int.class, "netSignal");
    public final static Property<HistoryData> lac = new Property<>(__INSTANCE, 11, 12, int.class, "lac");
    public final static Property<HistoryData> cid = new Property<>(__INSTANCE, 12, 13, int.class, "cid");
    public final static Property<HistoryData> rank = new Property<>(__INSTANCE, 13, 14, long.class, "rank");
    public final static Property<HistoryData> server = new Property<>(__INSTANCE, 14, 15, String.class, "server");
    public final static Property<HistoryData> share_url = new Property<>(__INSTANCE, 15, 16, String.class, "share_url");
    /**
     * Position and id diverge here: update sits at position 16 but carries id 26. The ids then run
     * 18 through 25, 27 through 30, and 32, so 17 and 31 appear nowhere in this class.
     */
    public final static Property<HistoryData> update = new Property<>(__INSTANCE, 16, 26, int.class, "update");
    public final static Property<HistoryData> rate = new Property<>(__INSTANCE, 17, 18, double.class, "rate");
    public final static Property<HistoryData> score = new Property<>(__INSTANCE, 18, 19, long.class, "score");
    public final static Property<HistoryData> addr = new Property<>(__INSTANCE, 19, 20, String.class, "addr");
    public final static Property<HistoryData> server_status = new Property<>(__INSTANCE, 20, 21, String.class, "server_status");
    public final static Property<HistoryData> operator = new Property<>(__INSTANCE, 21, 22, String.class, "operator");
    public final static Property<HistoryData> rdid = new Property<>(__INSTANCE, 22, 23, int.class, "rdid");
    public final static Property<HistoryData> event_status = new Property<>(__INSTANCE, 23, 24, int.class, "event_status");
    public final static Property<HistoryData> animate = new Property<>(__INSTANCE, 24, 25, int.class, "animate");
    public final static Property<HistoryData> outer_ip = new Property<>(__INSTANCE, 25, 27, String.class, "outer_ip");
    public final static Property<HistoryData> inner_ip = new Property<>(__INSTANCE, 26, 28, String.class, "inner_ip");
    public final static Property<HistoryData> tik = new Property<>(__INSTANCE, 27, 29, double.class, "tik");
    public final static Property<HistoryData> loss = new Property<>(__INSTANCE, 28, 30, double.class, "loss");
    public final static Property<HistoryData> show_server = new Property<>(__INSTANCE, 29, 32, String.class, "show_server");

    /**
     * The array order matches each Property's first constructor argument, 0 through 29, so a new
     * field is appended here with the next position.
     */
    @SuppressWarnings("unchecked")
    public final static Property<HistoryData>[] __ALL_PROPERTIES = new Property[] {
        id,
        time,
        type,
        ping,
        up,
        down,
        longitude,
        latitude,
        netType,
        netName,
        netSignal,
        lac,
        cid,
        rank,
        server,
        share_url,
        update,
        rate,
        score,
        addr,
        server_status,
        operator,
        rdid,
        event_status,
        animate,
        outer_ip,
        inner_ip,
        tik,
        loss,
        show_server
    };

    /**
     * Declared after id so it does not capture a null.
     */
    public final static Property<HistoryData> __ID_PROPERTY = id;

    @Override
    public Class<HistoryData> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<HistoryData>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<HistoryData> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<HistoryData> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<HistoryData> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Returns the literal 2 rather than __ENTITY_ID, so the two must be kept equal.
     */
    @Override
    public int getEntityId() {
        return 2;
    }

    /**
     * getId reads the entity's own getter, so HistoryDataCursor and the store see whatever id the
     * entity currently holds.
     */
    @Internal
    static final class HistoryDataIdGetter implements IdGetter<HistoryData> {
        @Override
        public long getId(HistoryData object) {
            return object.getId();
        }
    }

}
