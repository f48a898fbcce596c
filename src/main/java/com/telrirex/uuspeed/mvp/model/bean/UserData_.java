/*
 * Describes the UserData entity to ObjectBox: its class, names, model entity id, the id property
 * plus 31 string properties, the id getter and the cursor factory. The store reads these through
 * the EntityInfo getters, while UserDataCursor reads each property's model id and the id getter
 * from the static fields to fill its put slots. Each Property carries two numbers. Its ordinal is
 * its position in __ALL_PROPERTIES, and its model property id is what the cursor sends to the
 * native collect calls.
 */
package com.telrirex.uuspeed.mvp.model.bean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class UserData_ implements EntityInfo<UserData> {

    public static final Class<UserData> __ENTITY_CLASS = UserData.class;
    public static final String __ENTITY_NAME = "UserData";
    public static final String __DB_NAME = "UserData";
    /**
     * Returned by getEntityId; it identifies this entity within the store's model, alongside the
     * property ids below.
     */
    public static final int __ENTITY_ID = 3;
    /**
     * Creating the nested Factory does not create a UserDataCursor; cursors are made only when
     * createCursor is called.
     */
    public static final CursorFactory<UserData> __CURSOR_FACTORY = new UserDataCursor.Factory();

    static final UserDataIdGetter __ID_GETTER = new UserDataIdGetter();

    /**
     * Must precede every Property field: static fields initialize in textual order, and each
     * Property takes __INSTANCE, which would be null if this line moved below them.
     */
    public final static UserData_ __INSTANCE = new UserData_();

    /**
     * Ordinal 0 and model id 1. The true argument marks it as the id property, and the last
     * argument is its database name.
     */
    public final static Property<UserData> id = new Property<UserData>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    /**
     * Ordinals run 1 to 31 in declaration order, but model ids are scattered: this one is 10, the
     * next is 32 and nickname is 3. Code that needs a property's id must read its id field rather
     * than count positions.
     */
    public final static Property<UserData> add_time = new Property<>(__INSTANCE, 1, 10, String.class, "add_time");

    public final static Property<UserData> area_userident = new Property<>(__INSTANCE, 2, 32, String.class, "area_userident");

    public final static Property<UserData> avatar = new Property<>(__INSTANCE, 3, 4, String.class, "avatar");

    public final static Property<UserData> beizhu = new Property<>(__INSTANCE, 4, 16, String.class, "beizhu");

    public final static Property<UserData> birthday = new Property<>(__INSTANCE, 5, 19, String.class, "birthday");

    public final static Property<UserData> brand = new Property<>(__INSTANCE, 6, 21, String.class, "brand");

    public final static Property<UserData> city_userident = new Property<>(__INSTANCE, 7, 33, String.class, "city_userident");

    public final static Property<UserData> device_userident = new Property<>(__INSTANCE, 8, 34, String.class, "device_userident");

    public final static Property<UserData> district_userident = new Property<>(__INSTANCE, 9, 35, String.class, "district_userident");

    public final static Property<UserData> from_type = new Property<>(__INSTANCE, 10, 15, String.class, "from_type");

    public final static Property<UserData> userident = new Property<>(__INSTANCE, 11, 36, String.class, "userident");

    public final static Property<UserData> imei = new Property<>(__INSTANCE, 12, 20, String.class, "imei");

    public final static Property<UserData> delete = new Property<>(__INSTANCE, 13, 31, String.class, "delete");

    public final static Property<UserData> last_login_ip = new Property<>(__INSTANCE, 14, 12, String.class, "last_login_ip");

    public final static Property<UserData> last_login_time = new Property<>(__INSTANCE, 15, 11, String.class, "last_login_time");

    public final static Property<UserData> login_count = new Property<>(__INSTANCE, 16, 8, String.class, "login_count");

    public final static Property<UserData> login_status = new Property<>(__INSTANCE, 17, 9, String.class, "login_status");

    public final static Property<UserData> mobile = new Property<>(__INSTANCE, 18, 5, String.class, "mobile");

    public final static Property<UserData> model = new Property<>(__INSTANCE, 19, 22, String.class, "model");

    public final static Property<UserData> nickname = new Property<>(__INSTANCE, 20, 3, String.class, "nickname");

    public final static Property<UserData> openuserident = new Property<>(__INSTANCE, 21, 37, String.class, "openuserident");

    public final static Property<UserData> os_type = new Property<>(__INSTANCE, 22, 24, String.class, "os_type");

    public final static Property<UserData> os_version = new Property<>(__INSTANCE, 23, 25, String.class, "os_version");

    public final static Property<UserData> point = new Property<>(__INSTANCE, 24, 6, String.class, "point");

    public final static Property<UserData> region_userident = new Property<>(__INSTANCE, 25, 38, String.class, "region_userident");

    public final static Property<UserData> reportCount = new Property<>(__INSTANCE, 26, 30, String.class, "reportCount");

    public final static Property<UserData> reportUserCount = new Property<>(__INSTANCE, 27, 40, String.class, "reportUserCount");

    public final static Property<UserData> vip_indate = new Property<>(__INSTANCE, 28, 41, String.class, "vip_indate");

    public final static Property<UserData> sex = new Property<>(__INSTANCE, 29, 18, String.class, "sex");

    public final static Property<UserData> soft_version = new Property<>(__INSTANCE, 30, 23, String.class, "soft_version");

    public final static Property<UserData> uuserident = new Property<>(__INSTANCE, 31, 39, String.class, "uuserident");

    /**
     * Holds 32 properties, and each one's array position must equal its ordinal, from id at 0 to
     * uuserident at 31.
     */
    @SuppressWarnings("unchecked")
    public final static Property<UserData>[] __ALL_PROPERTIES = new Property[]{
            id,
            add_time,
            area_userident,
            avatar,
            beizhu,
            birthday,
            brand,
            city_userident,
            device_userident,
            district_userident,
            from_type,
            userident,
            imei,
            delete,
            last_login_ip,
            last_login_time,
            login_count,
            login_status,
            mobile,
            model,
            nickname,
            openuserident,
            os_type,
            os_version,
            point,
            region_userident,
            reportCount,
            reportUserCount,
            vip_indate,
            sex,
            soft_version,
            uuserident
    };

    public final static Property<UserData> __ID_PROPERTY = id;

    @Override
    public Class<UserData> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public Property<UserData>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<UserData> getIdProperty() {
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
    public IdGetter<UserData> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<UserData> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Backs UserDataCursor.getId and returns whatever id the entity holds, which
     * UserDataCursor.put replaces with the stored id after each write.
     */
    static final class UserDataIdGetter implements IdGetter<UserData> {
        @Override
        public long getId(UserData object) {
            return object.getId();
        }
    }
}
