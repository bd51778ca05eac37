/*
 * Realm model for a user-saved phone number keyed by e164, with name, raw number, main category,
 * an optional linked NumberInfo and create/update timestamps. getDisplayName prefers the linked
 * info's name and falls back to the stored name. Accessors read and write the fields directly.
 */
package app.data;

import android.text.TextUtils;

import io.realm.CustomNumberRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class CustomNumber extends RealmObject implements CustomNumberRealmProxyInterface {
	public String name;

	public String number;

	/**
	 * As the primary key, e164 allows one row per value; the version-2 migration deletes
	 * duplicates before making it the key.
	 */
	@PrimaryKey
	public String e164;

	public int mainCategory;

	public NumberInfo numberInfo;

	public long    create_ts;
	public long    update_ts;

	public CustomNumber() {
		if (this instanceof RealmObjectProxy) {
			((RealmObjectProxy) this).realm$injectObjectContext();
		}
	}

	/**
	 * Returns the NumberInfo name when it is neither null nor empty, otherwise the stored name,
	 * which may be null. The flag is passed through unchanged.
	 */
	public String getDisplayName( boolean withSourceIfNeeded )
	{
		String displayName;

		if( realmGet$numberInfo() != null ) {
			displayName = realmGet$numberInfo().getDisplayName( withSourceIfNeeded );

			if( !TextUtils.isEmpty( displayName ) )
				return displayName;
		}
		return realmGet$name();
	}

	@Override
	public long realmGet$create_ts() {
		return create_ts;
	}

	@Override
	public String realmGet$e164() {
		return e164;
	}

	@Override
	public int realmGet$mainCategory() {
		return mainCategory;
	}

	@Override
	public String realmGet$name() {
		return name;
	}

	@Override
	public String realmGet$number() {
		return number;
	}

	@Override
	public NumberInfo realmGet$numberInfo() {
		return numberInfo;
	}

	@Override
	public long realmGet$update_ts() {
		return update_ts;
	}

	@Override
	public void realmSet$create_ts(long create_ts) {
		this.create_ts = create_ts;
	}

	public void realmSet$e164(String e164) {
		this.e164 = e164;
	}

	@Override
	public void realmSet$mainCategory(int mainCategory) {
		this.mainCategory = mainCategory;
	}

	@Override
	public void realmSet$name(String name) {
		this.name = name;
	}

	@Override
	public void realmSet$number(String number) {
		this.number = number;
	}

	@Override
	public void realmSet$numberInfo(NumberInfo numberInfo) {
		this.numberInfo = numberInfo;
	}

	@Override
	public void realmSet$update_ts(long update_ts) {
		this.update_ts = update_ts;
	}

}
