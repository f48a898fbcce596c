/*
 * Describes PingTestHistoryData to the store: entity id 4, nine properties with their ordinals and
 * model ids, the id property, the id getter and the cursor factory, each handed out by the
 * EntityInfo methods from static singletons. PingTestHistoryDataCursor reads its property ids from
 * these fields, so they must agree with the model in MyObjectBox.
 */
package com.telrirex.uuspeed.mvp.model.bean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class PingTestHistoryData_ implements EntityInfo<PingTestHistoryData> {
    public static final String __DB_NAME = "PingTestHistoryData";

    /**
     * Matches the id(4, …) call for this entity in MyObjectBox.
     */
    public static final int __ENTITY_ID = 4;

    public static final String __ENTITY_NAME = "PingTestHistoryData";

    public static final Class<PingTestHistoryData> __ENTITY_CLASS = PingTestHistoryData.class;

    public static final CursorFactory<PingTestHistoryData> __CURSOR_FACTORY = new PingTestHistoryDataCursor.Factory();

    @Internal
    static final PingTestHistoryDataIdGetter __ID_GETTER = new PingTestHistoryDataIdGetter();

    /**
     * Declared before the Property fields because static fields initialise in text order, and each
     * property stores this instance as its entity.
     */
    public static final PingTestHistoryData_ __INSTANCE = new PingTestHistoryData_();

    public final static Property<PingTestHistoryData> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<PingTestHistoryData> time = new Property<>(__INSTANCE, 1, 2, long.class, "time");

    /**
     * Ordinal 2 but property id 4. The ordinal gives the place in __ALL_PROPERTIES, while the id
     * is what the cursor writes under.
     */
    public final static Property<PingTestHistoryData> url = new Property<>(__INSTANCE, 2, 4, String.class, "url");

    public final static Property<PingTestHistoryData> loss = new Property<>(__INSTANCE, 3, 3, int.class, "loss");

    public final static Property<PingTestHistoryData> send = new Property<>(__INSTANCE, 4, 5, int.class, "send");

    public final static Property<PingTestHistoryData> revice = new Property<>(__INSTANCE, 5, 6, int.class, "revice");

    public final static Property<PingTestHistoryData> max = new Property<>(__INSTANCE, 6, 7, int.class, "max");

    public final static Property<PingTestHistoryData> avg = new Property<>(__INSTANCE, 7, 8, int.class, "avg");

    /**
     * Property id 9 is the highest here and equals the lastPropertyId set for this entity in the
     * model.
     */
    public final static Property<PingTestHistoryData> min = new Property<>(__INSTANCE, 8, 9, int.class, "min");

    /**
     * Order must follow the ordinals 0 to 8, not the property ids, so url stays third although its
     * id is 4.
     */
    public final static Property<PingTestHistoryData>[] __ALL_PROPERTIES = new Property[]{
            id,
            time,
            url,
            loss,
            send,
            revice,
            max,
            avg,
            min
    };

    public final static Property<PingTestHistoryData> __ID_PROPERTY = id;

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<PingTestHistoryData>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<PingTestHistoryData> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public Property<PingTestHistoryData> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<PingTestHistoryData> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<PingTestHistoryData> getCursorFactory() {
        return __CURSOR_FACTORY;
    }


    @Internal
    static final class PingTestHistoryDataIdGetter implements IdGetter<PingTestHistoryData> {
        /**
         * The cursor's getId delegates here, so the id comes straight from the object's getter.
         */
        @Override
        public long getId(PingTestHistoryData object) {
            return object.getId();
        }
    }

}
