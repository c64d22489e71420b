/*
 * Stand-in for Realm's managed-object proxy interface (io.realm.internal.RealmObjectProxy), see
 * io/realm/Realm.java. The stand-in creates no proxies; VideoRealmModel's constructor checks for one.
 */
package io.realm.internal;

/**
 * Realm's interface also declares realmGet$proxyState(), which this stub leaves out.
 */
public interface RealmObjectProxy {

    void realm$injectObjectContext();
}
