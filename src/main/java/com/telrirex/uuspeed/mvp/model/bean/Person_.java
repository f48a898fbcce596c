/*
 * Describes the Person entity to the store through shared static singletons: entity id 1, the
 * three properties with their ordinals and ids, the id property, the id getter and the cursor
 * factory, all returned by the EntityInfo methods. PersonCursor reads its property ids from the
 * fields here, and MyObjectBox registers __INSTANCE.
 */
package com.telrirex.uuspeed.mvp.model.bean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class Person_ implements EntityInfo<Person> {
    public static final String __DB_NAME = "Person";

    public static final int __ENTITY_ID = 1;

    public static final String __ENTITY_NAME = "Person";

    public static final Class<Person> __ENTITY_CLASS = Person.class;

    public static final CursorFactory<Person> __CURSOR_FACTORY = new PersonCursor.Factory();

    @Internal
    static final PersonIdGetter __ID_GETTER = new PersonIdGetter();

    /**
     * Must sit above the Property fields: static fields initialise in text order, so a property
     * declared earlier would capture a null entity.
     */
    public static final Person_ __INSTANCE = new Person_();

    /**
     * The second argument is the ordinal (place in __ALL_PROPERTIES), the third the property id
     * from the model, and true marks this as the id property.
     */
    public final static Property<Person> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<Person> firstName = new Property<>(__INSTANCE, 1, 2, String.class, "firstName");

    public final static Property<Person> lastName = new Property<>(__INSTANCE, 2, 3, String.class, "lastName");

    /**
     * Array order must match the ordinals 0, 1 and 2 given to the properties.
     */
    public final static Property<Person>[] __ALL_PROPERTIES = new Property[]{
            id,
            firstName,
            lastName
    };

    public final static Property<Person> __ID_PROPERTY = id;

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<Person>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<Person> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public Property<Person> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<Person> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<Person> getCursorFactory() {
        return __CURSOR_FACTORY;
    }


    @Internal
    static final class PersonIdGetter implements IdGetter<Person> {
        @Override
        public long getId(Person object) {
            return object.getId();
        }
    }

}
