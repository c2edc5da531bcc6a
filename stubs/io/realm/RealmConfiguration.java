// Stands in for io.realm.RealmConfiguration (realm-android-library): only the Builder settings LocalDatabase makes. The
// in-memory Realm has no file, no schema to migrate and no thread rules, so the settings change nothing.
package io.realm;

public class RealmConfiguration {

    public static class Builder {

        public Builder allowWritesOnUiThread(boolean allow) {
            return this;
        }

        public Builder allowQueriesOnUiThread(boolean allow) {
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
