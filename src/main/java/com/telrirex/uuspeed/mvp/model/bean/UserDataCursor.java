/*
 * Writes UserData entities into an ObjectBox store through a native cursor handle. UserData has 31
 * string properties besides its id, more than one collect call takes, so put splits them into
 * seven batches of four strings plus a final call carrying the last three and the entity id. The
 * batches share state on the native side through the cursor handle and must run in order. The
 * first call opens the record, the middle ones add to it, and the last completes it and returns
 * the id, which put writes back onto the entity.
 */
package com.telrirex.uuspeed.mvp.model.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class UserDataCursor extends Cursor<UserData> {
    /**
     * Shared with UserData_, so getId and the entity metadata read an entity's id the same way.
     */
    private final static UserData_.UserDataIdGetter ID_GETTER = UserData_.__ID_GETTER;

    /**
     * Each constant is the property's model id taken from UserData_, not its ordinal, and the ids
     * are not contiguous: add_time is 10 while area_userident is 32.
     */
    private final static int __ID_add_time = UserData_.add_time.id;
    private final static int __ID_area_userident = UserData_.area_userident.id;
    private final static int __ID_avatar = UserData_.avatar.id;
    private final static int __ID_beizhu = UserData_.beizhu.id;
    private final static int __ID_birthday = UserData_.birthday.id;
    private final static int __ID_brand = UserData_.brand.id;
    private final static int __ID_city_userident = UserData_.city_userident.id;
    private final static int __ID_device_userident = UserData_.device_userident.id;
    private final static int __ID_district_userident = UserData_.district_userident.id;
    private final static int __ID_from_type = UserData_.from_type.id;
    private final static int __ID_userident = UserData_.userident.id;
    private final static int __ID_imei = UserData_.imei.id;
    private final static int __ID_delete = UserData_.delete.id;
    private final static int __ID_last_login_ip = UserData_.last_login_ip.id;
    private final static int __ID_last_login_time = UserData_.last_login_time.id;
    private final static int __ID_login_count = UserData_.login_count.id;
    private final static int __ID_login_status = UserData_.login_status.id;
    private final static int __ID_mobile = UserData_.mobile.id;
    private final static int __ID_model = UserData_.model.id;
    private final static int __ID_nickname = UserData_.nickname.id;
    private final static int __ID_openuserident = UserData_.openuserident.id;
    private final static int __ID_os_type = UserData_.os_type.id;
    private final static int __ID_os_version = UserData_.os_version.id;
    private final static int __ID_point = UserData_.point.id;
    private final static int __ID_region_userident = UserData_.region_userident.id;
    private final static int __ID_reportCount = UserData_.reportCount.id;
    private final static int __ID_reportUserCount = UserData_.reportUserCount.id;
    private final static int __ID_vip_indate = UserData_.vip_indate.id;
    private final static int __ID_sex = UserData_.sex.id;
    private final static int __ID_soft_version = UserData_.soft_version.id;
    private final static int __ID_uuserident = UserData_.uuserident.id;

    /**
     * cursor is the native cursor handle, and UserData_.__INSTANCE gives the base class this
     * entity's metadata.
     */
    public UserDataCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, UserData_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(UserData entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an entity into the box.
     *
     * @return The ID of the entity (new or existing).
     */
    @Override
    public final long put(UserData userData) {
        String add_time = userData.getAdd_time();
        // A null string is sent with property id 0 instead of its own id, which marks the slot
        // unused so no value is written. A non-null add_time is sent under id 10.
        int __id10 = add_time != null ? __ID_add_time : 0;
        String area_userident = userData.getArea_userident();
        int __id32 = area_userident != null ? __ID_area_userident : 0;
        String avatar = userData.getAvatar();
        int __id4 = avatar != null ? __ID_avatar : 0;
        String beizhu = userData.getBeizhu();
        int __id16 = beizhu != null ? __ID_beizhu : 0;

        // Flag 1 marks the first call of the record. The entity id is passed as 0 here because
        // only the final call carries the real id; the four id and value pairs are the strings
        // read just above.
        collect400000(cursor, 0, 1,
                __id10, add_time, __id32, area_userident,
                __id4, avatar, __id16, beizhu);

        String birthday = userData.getBirthday();
        int __id19 = birthday != null ? __ID_birthday : 0;
        String brand = userData.getBrand();
        int __id21 = brand != null ? __ID_brand : 0;
        String city_userident = userData.getCity_userident();
        int __id33 = city_userident != null ? __ID_city_userident : 0;
        String device_userident = userData.getDevice_userident();
        int __id34 = device_userident != null ? __ID_device_userident : 0;

        // Flag 0 marks an intermediate call that adds four more strings to the record the first
        // call opened.
        collect400000(cursor, 0, 0,
                __id19, birthday, __id21, brand,
                __id33, city_userident, __id34, device_userident);

        String district_userident = userData.getDistrict_userident();
        int __id35 = district_userident != null ? __ID_district_userident : 0;
        String from_type = userData.getFrom_type();
        int __id15 = from_type != null ? __ID_from_type : 0;
        String userident = userData.getUserident();
        int __id36 = userident != null ? __ID_userident : 0;
        String imei = userData.getImei();
        int __id20 = imei != null ? __ID_imei : 0;

        collect400000(cursor, 0, 0,
                __id35, district_userident, __id15, from_type,
                __id36, userident, __id20, imei);

        String delete = userData.getDelete();
        int __id31 = delete != null ? __ID_delete : 0;
        String last_login_ip = userData.getLast_login_ip();
        int __id12 = last_login_ip != null ? __ID_last_login_ip : 0;
        String last_login_time = userData.getLast_login_time();
        int __id11 = last_login_time != null ? __ID_last_login_time : 0;
        String login_count = userData.getLogin_count();
        int __id8 = login_count != null ? __ID_login_count : 0;

        collect400000(cursor, 0, 0,
                __id31, delete, __id12, last_login_ip,
                __id11, last_login_time, __id8, login_count);

        String login_status = userData.getLogin_status();
        int __id9 = login_status != null ? __ID_login_status : 0;
        String mobile = userData.getMobile();
        int __id5 = mobile != null ? __ID_mobile : 0;
        String model = userData.getModel();
        int __id22 = model != null ? __ID_model : 0;
        String nickname = userData.getNickname();
        int __id3 = nickname != null ? __ID_nickname : 0;

        collect400000(cursor, 0, 0,
                __id9, login_status, __id5, mobile,
                __id22, model, __id3, nickname);

        String openuserident = userData.getOpenuserident();
        int __id37 = openuserident != null ? __ID_openuserident : 0;
        String os_type = userData.getOs_type();
        int __id24 = os_type != null ? __ID_os_type : 0;
        String os_version = userData.getOs_version();
        int __id25 = os_version != null ? __ID_os_version : 0;
        String point = userData.getPoint();
        int __id6 = point != null ? __ID_point : 0;

        collect400000(cursor, 0, 0,
                __id37, openuserident, __id24, os_type,
                __id25, os_version, __id6, point);

        String region_userident = userData.getRegion_userident();
        int __id38 = region_userident != null ? __ID_region_userident : 0;
        String reportCount = userData.getReportCount();
        int __id30 = reportCount != null ? __ID_reportCount : 0;
        String reportUserCount = userData.getReportUserCount();
        int __id40 = reportUserCount != null ? __ID_reportUserCount : 0;
        String vip_indate = userData.getVip_indate();
        int __id41 = vip_indate != null ? __ID_vip_indate : 0;

        // Last of the seven four-string batches; together with the three strings sent below, that
        // covers all 31 string properties.
        collect400000(cursor, 0, 0,
                __id38, region_userident, __id30, reportCount,
                __id40, reportUserCount, __id41, vip_indate);

        String sex = userData.getSex();
        int __id18 = sex != null ? __ID_sex : 0;
        String soft_version = userData.getSoft_version();
        int __id23 = soft_version != null ? __ID_soft_version : 0;
        String uuserident = userData.getUuserident();
        int __id39 = uuserident != null ? __ID_uuserident : 0;

        // Flag 2 completes the record. The three string pairs are sex, soft_version and
        // uuserident. The fourth string pair, the byte array and every numeric slot are sent with
        // id 0 because UserData has no further strings and no numeric properties. userData.getId()
        // supplies the id: 0 makes the store assign a new one, and any other value overwrites the
        // record with that id.
        long __assignedId = collect313311(cursor, userData.getId(), 2,
                __id18, sex, __id23, soft_version,
                __id39, uuserident, 0, null,
                0, 0L, 0, 0L, 0, 0L,
                0, 0, 0, 0, 0, 0,
                0, 0.0F, 0, 0.0);
        // Writing the id back lets a later put of the same object update it instead of inserting
        // another record.
        userData.setId(__assignedId);
        return __assignedId;
    }

    /**
     * The store calls createCursor when it needs a UserData cursor for a transaction; UserData_
     * exposes this factory through getCursorFactory.
     */
    static final class Factory implements CursorFactory<UserData> {
        @Override
        public Cursor<UserData> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new UserDataCursor(tx, cursor, boxStore);
        }
    }
}
