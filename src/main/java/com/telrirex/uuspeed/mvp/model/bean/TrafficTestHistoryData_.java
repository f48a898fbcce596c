/*
 * Describes the TrafficTestHistoryData entity to ObjectBox: its class, names, model entity id, the
 * eight stored properties with their types, the id property, the id getter and the cursor factory.
 * The store reads these through the EntityInfo getters. TrafficTestHistoryDataCursor reads the
 * property ids and the id getter from the static fields here to fill its put slots.
 */
package com.telrirex.uuspeed.mvp.model.bean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class TrafficTestHistoryData_ implements EntityInfo<TrafficTestHistoryData> {

    public static final Class<TrafficTestHistoryData> __ENTITY_CLASS = TrafficTestHistoryData.class;
    public static final String __ENTITY_NAME = "TrafficTestHistoryData";
    public static final String __DB_NAME = "TrafficTestHistoryData";
    public static final int __ENTITY_ID = 5;
    public static final CursorFactory<TrafficTestHistoryData> __CURSOR_FACTORY = new TrafficTestHistoryDataCursor.Factory();

    static final TrafficTestHistoryDataIdGetter __ID_GETTER = new TrafficTestHistoryDataIdGetter();

    /**
     * Must stay above the Property fields: static fields initialize in textual order, and each
     * Property receives __INSTANCE, which would still be null if this line moved below them.
     */
    public final static TrafficTestHistoryData_ __INSTANCE = new TrafficTestHistoryData_();

    /**
     * Arguments are the ordinal (position in __ALL_PROPERTIES), the model property id, the Java
     * type and the name. The extra true marks this as the id property, and the last argument is
     * its database name.
     */
    public final static Property<TrafficTestHistoryData> id = new Property<TrafficTestHistoryData>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<TrafficTestHistoryData> time = new Property<>(__INSTANCE, 1, 2, long.class, "time");

    public final static Property<TrafficTestHistoryData> ip = new Property<>(__INSTANCE, 2, 3, String.class, "ip");

    public final static Property<TrafficTestHistoryData> isp = new Property<>(__INSTANCE, 3, 4, String.class, "isp");

    public final static Property<TrafficTestHistoryData> countTime = new Property<>(__INSTANCE, 4, 5, long.class, "countTime");

    /**
     * totalTraffic is the only double property, which is why the cursor's put fills its single
     * double slot from it.
     */
    public final static Property<TrafficTestHistoryData> totalTraffic = new Property<>(__INSTANCE, 5, 6, double.class, "totalTraffic");

    public final static Property<TrafficTestHistoryData> speed = new Property<>(__INSTANCE, 6, 7, String.class, "speed");

    public final static Property<TrafficTestHistoryData> unit = new Property<>(__INSTANCE, 7, 8, int.class, "unit");

    /**
     * Array order must match each property's ordinal, from id at 0 through unit at 7.
     */
    @SuppressWarnings("unchecked")
    public final static Property<TrafficTestHistoryData>[] __ALL_PROPERTIES = new Property[]{
            id,
            time,
            ip,
            isp,
            countTime,
            totalTraffic,
            speed,
            unit
    };

    public final static Property<TrafficTestHistoryData> __ID_PROPERTY = id;

    @Override
    public Class<TrafficTestHistoryData> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public Property<TrafficTestHistoryData>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<TrafficTestHistoryData> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public IdGetter<TrafficTestHistoryData> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<TrafficTestHistoryData> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Backs the cursor's getId and returns whatever id the entity currently holds, which put
     * overwrites with the stored id after each write.
     */
    static final class TrafficTestHistoryDataIdGetter implements IdGetter<TrafficTestHistoryData> {
        @Override
        public long getId(TrafficTestHistoryData object) {
            return object.getId();
        }
    }
}
