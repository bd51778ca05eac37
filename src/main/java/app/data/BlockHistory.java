/*
 * Realm model for one block-history entry: id, type, timestamp, number, name, a linked NumberInfo,
 * content and e164. The realmGet$/realmSet$ pairs read and write the public fields directly.
 * getAccumulatePrimaryKey supplies the next id to use before inserting, and getDisplayName picks
 * the linked info's name over the stored one.
 */
package app.data;

import io.realm.BlockHistoryRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class BlockHistory extends RealmObject implements BlockHistoryRealmProxyInterface {
	@PrimaryKey
	public int id;

	public int type;

	public long ts;

	public String number;

	public String name;

	public NumberInfo numberInfo;

	public String content;

	public String e164;

	/**
	 * Only a Realm-generated proxy subclass takes this branch; instances built with new by app
	 * code skip it.
	 */
	public BlockHistory() {
		if (this instanceof RealmObjectProxy) {
			((RealmObjectProxy) this).realm$injectObjectContext();
		}
	}

	/**
	 * Next id is the current maximum plus one, or 0 when the table is empty because max returns
	 * null. With ids 0, 4 and 7 the result is 8; gaps are never reused.
	 */
	public static int getAccumulatePrimaryKey( final Realm realm )
	{
		Number index = realm.where( BlockHistory.class).max( "id" );

		int res = 0;
		if( index != null )
			res = index.intValue() + 1;

		return res;
	}

	/**
	 * When a NumberInfo is linked, its getDisplayName(true) result is returned even if empty. The
	 * stored name is used only when there is no link.
	 */
	public String getDisplayName(){
		if(realmGet$numberInfo() != null){
			return realmGet$numberInfo().getDisplayName(true);
		}else return realmGet$name();
	}

	@Override
	public String realmGet$content() {
		return content;
	}

	@Override
	public String realmGet$e164() {
		return e164;
	}

	@Override
	public int realmGet$id() {
		return id;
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
	public long realmGet$ts() {
		return ts;
	}

	@Override
	public int realmGet$type() {
		return type;
	}

	@Override
	public void realmSet$content(String content) {
		this.content = content;
	}

	@Override
	public void realmSet$e164(String e164) {
		this.e164 = e164;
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
	public void realmSet$ts(long ts) {
		this.ts = ts;
	}

	@Override
	public void realmSet$type(int type) {
		this.type = type;
	}
}
