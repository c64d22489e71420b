/*
 * Stand-in for Realm's @PrimaryKey annotation (io.realm.annotations.PrimaryKey),
 * see io/realm/Realm.java. Marks the field the store keeps copies by (read at run time).
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
