/*
 * Upgrades the Realm schema through string-named DynamicRealm calls. migrate runs every step whose
 * target is above oldVersion, in ascending order, so a version-1 file goes through 2, 3 and 4 and
 * a version-3 file runs only 4. After the steps it always starts the realm-upgrade service, even
 * when no step ran.
 */
package app.data;

import com.pelmetro.callfilter.MyApplication;
import com.pelmetro.callfilter.service.UpdateService;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.FieldAttribute;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import java.util.ArrayList;

public class RealmMigration implements io.realm.RealmMigration {

    /**
     * Order matters here. UserTag and ServerTag must exist before NumberInfo links to them, and
     * NumberInfo must be reshaped before BlockHistory, CustomNumber and NativeLogs get links to
     * it.
     */
    public final void migrateToVersion2(final DynamicRealm realm) {

        RealmSchema realmSchema = realm.getSchema();

        //////////////////////////////////////////////////////
        // new object UserTag and ServerTag

        // UserTag
        realmSchema.create("UserTag")
                .addField("e164", String.class, FieldAttribute.PRIMARY_KEY)
                .addField("number", String.class)
                .addField("tag", String.class)
                .addField("desc", String.class)
                .addField("categoryName", String.class)
                .addField("tagDetail", String.class)
                .addField("numberType", int.class)
                .addField("userTagType", int.class)
                .addField("reportStatus", int.class)
                .addField("reportType", int.class)
                .addField("create_ts", long.class)
                .addField("update_ts", long.class);


        // ServerTag
        realmSchema.create("ServerTag")
                .addField("e164", String.class, FieldAttribute.PRIMARY_KEY)
                .addField("vote_cnt", int.class)
                .addField("category", int.class)
                .addField("source", int.class)
                .addField("sourceCategory", String.class)
                .addField("number", String.class)
                .addField("name", String.class)
                .addField("create_ts", long.class)
                .addField("update_ts", long.class)
                .addField("expire_ts", long.class);

        // Emptying NumberInfo first means addPrimaryKey("e164") below cannot meet duplicate
        // existing values; all old NumberInfo data is dropped.
        realm.delete( "NumberInfo" );

        // modify NumberInfo

        RealmObjectSchema seqSchema = realmSchema.get("NumberInfo");
        if(seqSchema != null) {
            // Removes the id field, adds e164 as the primary key, drops the old fields, and adds
            // contact fields plus links to the two new tables. No values are carried over because
            // the rows were deleted above.
            seqSchema.removeField("id")
                    .addPrimaryKey("e164")
                    .removeField("vote_cnt")
                    .removeField("name")
                    .removeField("source")
                    .removeField("create_ts")
                    .removeField("update_ts")
                    .removeField("expire_ts")
                    .addField("contactName", String.class)
                    .addField( "contactId", long.class )
                    .addRealmObjectField("userTag", realmSchema.get("UserTag") )
                    .addRealmObjectField("serverTag", realmSchema.get("ServerTag") );
        }

        RealmObjectSchema backupSchema = realmSchema.get("BlockHistory");
        if(backupSchema != null)
            backupSchema.addRealmObjectField("numberInfo", realmSchema.get("NumberInfo") );

        RealmObjectSchema restrictionSchema = realmSchema.get("CustomNumber");

        if(restrictionSchema != null) {
            final ArrayList<DynamicRealmObject> duplicated = new ArrayList<>();

            // Visits each CustomNumber and keeps the first object seen for each e164. Later ones
            // are collected for deletion after the walk instead of being deleted during it. With
            // e164 values A, B, A, only the third object is removed; two null e164 values count as
            // duplicates as well.
            restrictionSchema.transform(new RealmObjectSchema.Function() {
                public ArrayList<String> seqs = new ArrayList<>();
                @Override
                public void apply(DynamicRealmObject obj) {
                    String seq = obj.getString( "e164" );

                    if( seqs.contains( seq ) )
                        duplicated.add( obj );
                    else
                        seqs.add( seq );
                }
            });

            for( DynamicRealmObject obj : duplicated ) {
                obj.deleteFromRealm();
            }

            // The primary key is added only after the duplicates are gone, so uniqueness holds.
            restrictionSchema.removeField("id")
                    .addPrimaryKey("e164")
                    .addRealmObjectField("numberInfo", realmSchema.get("NumberInfo") );
        }

        RealmObjectSchema logSchema = realmSchema.get("NativeLogs");
        if(logSchema != null)  {
            // NativeLogs also gets an index on number besides the link.
            logSchema.addRealmObjectField("numberInfo", realmSchema.get("NumberInfo") ).addIndex("number");
        }
    }

    public final void migrateToVersion3(final DynamicRealm realm) {

        RealmSchema realmSchema = realm.getSchema();

        // modify CustomNumber
        RealmObjectSchema restrictionSchema = realmSchema.get("CustomNumber");
        if(restrictionSchema != null) {

            // Existing rows get 0 in the new non-nullable long fields.
            restrictionSchema
                    .addField( "create_ts", long.class)
                    .addField( "update_ts", long.class);
        }

    }

    /**
     * Each change is guarded by hasField, so the result is the same whether ServerTag has
     * categoryDisplayName or already has category.
     */
    public final void migrateToVersion4(final DynamicRealm realm) {
        RealmSchema realmSchema = realm.getSchema();
        RealmObjectSchema serverTagSchema = realmSchema.get("ServerTag");
        if (serverTagSchema != null) {
            if (serverTagSchema.hasField("categoryDisplayName")) {
                serverTagSchema.removeField("categoryDisplayName");
            }
            if (!serverTagSchema.hasField("category")) {
                serverTagSchema.addField("category", int.class);
            }
        }
    }

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {

        if(oldVersion < 2) {
            migrateToVersion2( realm );
        }
        if(oldVersion < 3) {
            migrateToVersion3( realm );
        }
	    if (oldVersion < 4) {
		    migrateToVersion4( realm );
	    }

        // Runs after every migration pass, including one with no steps.
        UpdateService.startRealmUpgrade(MyApplication.getContext() );

    }
}
