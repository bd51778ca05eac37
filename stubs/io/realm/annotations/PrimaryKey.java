/*
 * Stand-in for Realm (io.realm), written for this project because Realm's JNI cannot run on a
 * desktop JVM; objects are stored in memory. Kept at run time: the store reads it by reflection.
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
