/*
 * Sets up the ObjectBox store for the app's five stored record types. getModel describes each
 * entity by name, numeric id and uid, lists its properties with their types and flags, and packs
 * the result into a byte array. builder() passes those bytes to a fresh BoxStoreBuilder and
 * registers each entity's info singleton, which supplies that entity's cursor factory and property
 * list. The ids written here must agree with the ones in the per-entity info classes (Person is
 * entity 1 and its firstName is property 2 in both places), because cursors write each value under
 * its property id.
 */
package com.telrirex.uuspeed.mvp.model.bean;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public class MyObjectBox {
    /**
     * Returns an unbuilt builder, so the caller finishes and opens the store; each call rebuilds
     * the model bytes from scratch.
     */
    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        // Registration order here follows entity ids 4, 5, 1, 3, 2, not id order; each info object
        // carries its own entity id, which has to equal the id that entity gets in getModel.
        builder.entity(PingTestHistoryData_.__INSTANCE);
        builder.entity(TrafficTestHistoryData_.__INSTANCE);
        builder.entity(Person_.__INSTANCE);
        builder.entity(UserData_.__INSTANCE);
        builder.entity(HistoryData_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // Names the highest entity id in the model together with that entity's uid:
        // TrafficTestHistoryData, id 5, with the same uid as on its own id call further down.
        modelBuilder.lastEntityId(5, 1830215292250575097L);
        // Both stay at zero because no entity here declares an index or a relation.
        modelBuilder.lastIndexId(0, 0);
        modelBuilder.lastRelationId(0, 0);

        // Property type codes used below are 5 int, 6 long, 7 float, 8 double and 9 String. Flag 1
        // marks the id property (the store refuses the id with not-null added). Flag 4 marks the
        // non-null primitives. Strings carry no flag and may be null.
        ModelBuilder.EntityBuilder entityBuilder_PingTestHistoryData = modelBuilder.entity("PingTestHistoryData");
        // The last property pair (9 and its uid) is the one given to min, the property with the
        // highest id in this entity.
        entityBuilder_PingTestHistoryData.id(4, 2923779327755139659L).lastPropertyId(9, 1443137779639641158L);
        entityBuilder_PingTestHistoryData.property("id", 6).id(1, 5440785241817795135L).flags(1);
        entityBuilder_PingTestHistoryData.property("time", 6).id(2, 8961637949360509061L).flags(4);
        // Property ids don't follow listing order (url is 4, loss is 3), and PingTestHistoryData_
        // builds url with 4, so the cursor writes url under that number.
        entityBuilder_PingTestHistoryData.property("url", 9).id(4, 700185455873598528L);
        entityBuilder_PingTestHistoryData.property("loss", 5).id(3, 9076348857738141768L).flags(4);
        entityBuilder_PingTestHistoryData.property("send", 5).id(5, 5444279118105698121L).flags(4);
        entityBuilder_PingTestHistoryData.property("revice", 5).id(6, 2100517662445814388L).flags(4);
        entityBuilder_PingTestHistoryData.property("max", 5).id(7, 3401544314948679291L).flags(4);
        entityBuilder_PingTestHistoryData.property("avg", 5).id(8, 5259335357977314240L).flags(4);
        entityBuilder_PingTestHistoryData.property("min", 5).id(9, 1443137779639641158L).flags(4);
        entityBuilder_PingTestHistoryData.entityDone();

        ModelBuilder.EntityBuilder entityBuilder_TrafficTestHistoryData = modelBuilder.entity("TrafficTestHistoryData");
        // Entity 5 is the highest entity id, which is why its id pair is repeated in lastEntityId;
        // lastPropertyId 8 matches unit.
        entityBuilder_TrafficTestHistoryData.id(5, 1830215292250575097L).lastPropertyId(8, 5086917824288882697L);
        entityBuilder_TrafficTestHistoryData.property("id", 6).id(1, 904313269783454118L).flags(1);
        entityBuilder_TrafficTestHistoryData.property("time", 6).id(2, 2585737458638218942L).flags(4);
        entityBuilder_TrafficTestHistoryData.property("ip", 9).id(3, 3090964431611469639L);
        entityBuilder_TrafficTestHistoryData.property("isp", 9).id(4, 3331623637889303690L);
        entityBuilder_TrafficTestHistoryData.property("countTime", 6).id(5, 4546986809207608050L).flags(4);
        // totalTraffic is the only double here, speed is a nullable String, and unit an int, so
        // the store keeps each value in its own typed form.
        entityBuilder_TrafficTestHistoryData.property("totalTraffic", 8).id(6, 6975968089262378701L).flags(4);
        entityBuilder_TrafficTestHistoryData.property("speed", 9).id(7, 7210470612418694736L);
        entityBuilder_TrafficTestHistoryData.property("unit", 5).id(8, 5086917824288882697L).flags(4);
        entityBuilder_TrafficTestHistoryData.entityDone();

        ModelBuilder.EntityBuilder entityBuilder_Person = modelBuilder.entity("Person");
        // Person is entity 1 with three properties; lastPropertyId 3 matches lastName, the highest
        // id among them.
        entityBuilder_Person.id(1, 7923744386989947080L).lastPropertyId(3, 4156778089219886308L);
        entityBuilder_Person.property("id", 6).id(1, 6993730214245264492L).flags(1);
        entityBuilder_Person.property("firstName", 9).id(2, 6277583760996369342L);
        entityBuilder_Person.property("lastName", 9).id(3, 4156778089219886308L);
        entityBuilder_Person.entityDone();

        ModelBuilder.EntityBuilder entityBuilder_UserData = modelBuilder.entity("UserData");
        // Every UserData property besides id is a String with no flag, so each may be null. Its
        // ids run up to 41 with gaps, and the last pair matches vip_indate, which holds 41.
        entityBuilder_UserData.id(3, 5477175248408189995L).lastPropertyId(41, 6060333801439564475L);
        entityBuilder_UserData.property("id", 6).id(1, 6308263814450026848L).flags(1);
        entityBuilder_UserData.property("add_time", 9).id(10, 3706614181229378615L);
        entityBuilder_UserData.property("area_userident", 9).id(32, 5835197238707182485L);
        entityBuilder_UserData.property("avatar", 9).id(4, 7426043520794893964L);
        entityBuilder_UserData.property("beizhu", 9).id(16, 8560652734386671647L);
        entityBuilder_UserData.property("birthday", 9).id(19, 7219807503546994285L);
        entityBuilder_UserData.property("brand", 9).id(21, 3179343927720609842L);
        entityBuilder_UserData.property("city_userident", 9).id(33, 6610934476704449606L);
        entityBuilder_UserData.property("device_userident", 9).id(34, 2189375099013789748L);
        entityBuilder_UserData.property("district_userident", 9).id(35, 8573382051630136026L);
        entityBuilder_UserData.property("from_type", 9).id(15, 3962222385419890433L);
        entityBuilder_UserData.property("userident", 9).id(36, 2343399771497676521L);
        entityBuilder_UserData.property("imei", 9).id(20, 8387657038965551121L);
        entityBuilder_UserData.property("delete", 9).id(31, 920005606500135574L);
        entityBuilder_UserData.property("last_login_ip", 9).id(12, 7634367845758293446L);
        entityBuilder_UserData.property("last_login_time", 9).id(11, 1594998121613493829L);
        entityBuilder_UserData.property("login_count", 9).id(8, 7819102816418122934L);
        entityBuilder_UserData.property("login_status", 9).id(9, 1729554488125012713L);
        entityBuilder_UserData.property("mobile", 9).id(5, 2708869244012179646L);
        entityBuilder_UserData.property("model", 9).id(22, 265381524821134099L);
        entityBuilder_UserData.property("nickname", 9).id(3, 2530781349203048779L);
        entityBuilder_UserData.property("openuserident", 9).id(37, 5263824402524735261L);
        entityBuilder_UserData.property("os_type", 9).id(24, 4478842191293581758L);
        entityBuilder_UserData.property("os_version", 9).id(25, 6712808497447459402L);
        entityBuilder_UserData.property("point", 9).id(6, 5831790777022570214L);
        entityBuilder_UserData.property("region_userident", 9).id(38, 3690106406077528434L);
        entityBuilder_UserData.property("reportCount", 9).id(30, 1334992869524375478L);
        entityBuilder_UserData.property("reportUserCount", 9).id(40, 6637741426509402147L);
        entityBuilder_UserData.property("vip_indate", 9).id(41, 6060333801439564475L);
        entityBuilder_UserData.property("sex", 9).id(18, 1981167891612035104L);
        entityBuilder_UserData.property("soft_version", 9).id(23, 7788556133595065519L);
        entityBuilder_UserData.property("uuserident", 9).id(39, 5412409447064649580L);
        entityBuilder_UserData.entityDone();

        ModelBuilder.EntityBuilder entityBuilder_HistoryData = modelBuilder.entity("HistoryData");
        // HistoryData mixes longs, doubles, floats, ints and Strings. lastPropertyId 32 pairs with
        // show_server, and ids 17 and 31 are not used by any property.
        entityBuilder_HistoryData.id(2, 7470408458234551817L).lastPropertyId(32, 6345416891815126498L);
        entityBuilder_HistoryData.property("id", 6).id(1, 9190708628071166038L).flags(1);
        entityBuilder_HistoryData.property("time", 6).id(2, 3540094805411636401L).flags(4);
        entityBuilder_HistoryData.property("type", 9).id(3, 6183543096810687409L);
        entityBuilder_HistoryData.property("ping", 8).id(4, 6221803538400768306L).flags(4);
        entityBuilder_HistoryData.property("up", 8).id(5, 5029267724787604946L).flags(4);
        entityBuilder_HistoryData.property("down", 8).id(6, 4542394966372759991L).flags(4);
        // longitude and latitude are the only float (type 7) properties in the model, stored as
        // non-null primitives.
        entityBuilder_HistoryData.property("longitude", 7).id(7, 4392835753304236073L).flags(4);
        entityBuilder_HistoryData.property("latitude", 7).id(8, 7764589996147703001L).flags(4);
        entityBuilder_HistoryData.property("netType", 9).id(9, 1198576534477766776L);
        entityBuilder_HistoryData.property("netName", 9).id(10, 2756467463832059922L);
        entityBuilder_HistoryData.property("netSignal", 5).id(11, 5563288002955244050L).flags(4);
        entityBuilder_HistoryData.property("lac", 5).id(12, 6213064207013669145L).flags(4);
        entityBuilder_HistoryData.property("cid", 5).id(13, 6720320425646117099L).flags(4);
        entityBuilder_HistoryData.property("rank", 6).id(14, 8840170786664242872L).flags(4);
        entityBuilder_HistoryData.property("server", 9).id(15, 3212433611644077768L);
        entityBuilder_HistoryData.property("share_url", 9).id(16, 3059527922309674053L);
        // update carries id 26 although it is listed between ids 16 and 18; any code reading it
        // must go by the id, not its place in the list.
        entityBuilder_HistoryData.property("update", 5).id(26, 2035631845353989485L).flags(4);
        entityBuilder_HistoryData.property("rate", 8).id(18, 4473482220157085093L).flags(4);
        entityBuilder_HistoryData.property("score", 6).id(19, 4642059100374234337L).flags(4);
        entityBuilder_HistoryData.property("addr", 9).id(20, 4026914601400380890L);
        entityBuilder_HistoryData.property("server_status", 9).id(21, 1469629316221517932L);
        entityBuilder_HistoryData.property("operator", 9).id(22, 9185404377594792707L);
        entityBuilder_HistoryData.property("rdid", 5).id(23, 1092789086367355126L).flags(4);
        entityBuilder_HistoryData.property("event_status", 5).id(24, 2657521581639435098L).flags(4);
        entityBuilder_HistoryData.property("animate", 5).id(25, 168916224520141420L).flags(4);
        entityBuilder_HistoryData.property("outer_ip", 9).id(27, 8895485876125285056L);
        entityBuilder_HistoryData.property("inner_ip", 9).id(28, 8932856963631096917L);
        entityBuilder_HistoryData.property("tik", 8).id(29, 2885556110821739732L).flags(4);
        entityBuilder_HistoryData.property("loss", 8).id(30, 7373561167981507497L).flags(4);
        entityBuilder_HistoryData.property("show_server", 9).id(32, 6345416891815126498L);
        entityBuilder_HistoryData.entityDone();

        // build() turns everything declared above into the byte array that builder() hands to
        // BoxStoreBuilder.
        return modelBuilder.build();
    }
}
