/*
 * Stand-in for Realm (io.realm), written for this project because Realm's JNI cannot run on a
 * desktop JVM; objects are stored in memory. The file path (files dir of the context given to
 * Realm.init, plus the name) selects the in-memory store. The key is checked as Realm checks it
 * but nothing is encrypted; schema version and migration are kept but never used, since the
 * in-memory store never holds data of an older schema.
 */
package io.realm;

import android.content.Context;

import java.io.File;

public class RealmConfiguration {

    private static final int KEY_LENGTH = 64;

    private final File directory;
    private final String name;
    private final byte[] key;
    private final long schemaVersion;
    private final RealmMigration migration;

    private RealmConfiguration(Builder b) {
        this.directory = b.directory;
        this.name = b.name;
        this.key = b.key;
        this.schemaVersion = b.schemaVersion;
        this.migration = b.migration;
    }

    String path() {
        return new File(directory, name).getAbsolutePath();
    }

    static void checkKey(byte[] key) {
        if (key == null) {
            throw new IllegalArgumentException("A non-null key must be provided");
        }
        if (key.length != KEY_LENGTH) {
            throw new IllegalArgumentException(String.format(java.util.Locale.US,
                    "The provided key must be %s bytes. Yours was: %s", KEY_LENGTH, key.length));
        }
    }

    public static class Builder {
        private final File directory;
        private String name = "default.realm";
        private byte[] key;
        private long schemaVersion;
        private RealmMigration migration;

        public Builder() {
            Context context = Realm.applicationContext();
            if (context == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
            }
            this.directory = context.getFilesDir();
        }

        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            this.name = filename;
            return this;
        }

        public Builder encryptionKey(byte[] key) {
            checkKey(key);
            this.key = key.clone();
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) {
                throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher. Yours was: " + schemaVersion);
            }
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            if (migration == null) {
                throw new IllegalArgumentException("A non-null migration must be provided");
            }
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
