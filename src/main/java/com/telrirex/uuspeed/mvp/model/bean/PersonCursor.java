/*
 * Writes Person objects into the store. put packs the two name strings and the id into one native
 * collect call, then stores the returned id back on the object. getId and the nested factory let
 * the store read ids and open cursors of this type inside a transaction.
 */
package com.telrirex.uuspeed.mvp.model.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class PersonCursor extends Cursor<Person> {
    private static final Person_.PersonIdGetter ID_GETTER = Person_.__ID_GETTER;


    private final static int __ID_firstName = Person_.firstName.id;
    private final static int __ID_lastName = Person_.lastName.id;

    public PersonCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, Person_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(Person entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * @return The entity ID.
     */
    @Override
    public long put(Person entity) {
        String firstName = entity.getFirstName();
        // A zero property id marks the slot as unused, so a null name is left out rather than
        // written.
        int __id2 = firstName != null ? __ID_firstName : 0;
        String lastName = entity.getLastName();
        int __id3 = lastName != null ? __ID_lastName : 0;

        // One call is enough because Person has only two strings; flag 3 joins the start and
        // finish markers that the ping cursor sends as 1 and 2, and every unused slot carries id
        // 0.
        long __assignedId = collect313311(cursor, entity.getId(), 3,
                __id2, firstName, __id3, lastName,
                0, null, 0, null,
                0, 0, 0, 0,
                0, 0, 0, 0,
                0, 0, 0, 0,
                0, 0, 0, 0);
        // Writing the id back means a second put of the same object updates that record instead of
        // adding a new one.
        entity.setId(__assignedId);
        return __assignedId;
    }


    static final class Factory implements CursorFactory<Person> {
        @Override
        public Cursor<Person> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new PersonCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }


}
