/*
 * Stand-in for Realm's base class of stored objects (io.realm.RealmObject), see Realm.java.
 */
package io.realm;

/**
 * Empty here; Realm's class also has methods such as isValid() and deleteFromRealm().
 */
public abstract class RealmObject {
}
