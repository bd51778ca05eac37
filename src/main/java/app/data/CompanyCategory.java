/*
 * Realm model for a company category: id key, name, description and two string fields holding
 * JSON. The accessor pairs read and write the public fields directly. getBackupRestriction wraps
 * this class in a new ConcreteModelTask typed as ModelBase.
 */
package app.data;

import app.database.rule.ConcreteModelTask;
import app.database.rule.ModelBase;

import io.realm.CompanyCategoryRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class CompanyCategory extends RealmObject implements CompanyCategoryRealmProxyInterface {
	@PrimaryKey
	public int     id;
	public String  name;
	public String  desc;
	public String  jsonNames;
	public String  jsonDescs;

	/**
	 * Only a Realm-generated proxy subclass takes the injection branch.
	 */
	public CompanyCategory() {
		if (this instanceof RealmObjectProxy) {
			((RealmObjectProxy) this).realm$injectObjectContext();
		}
	}

	/**
	 * Builds a new ConcreteModelTask on each call.
	 */
	static public ModelBase getBackupRestriction()
	{
		return new ConcreteModelTask( CompanyCategory.class );
	}

	@Override
	public String realmGet$desc() {
		return desc;
	}

	@Override
	public int realmGet$id() {
		return id;
	}

	@Override
	public String realmGet$jsonDescs() {
		return jsonDescs;
	}

	@Override
	public String realmGet$jsonNames() {
		return jsonNames;
	}

	@Override
	public String realmGet$name() {
		return name;
	}

	@Override
	public void realmSet$desc(String desc) {
		this.desc = desc;
	}

	@Override
	public void realmSet$jsonDescs(String jsonDescs) {
		this.jsonDescs = jsonDescs;
	}

	@Override
	public void realmSet$jsonNames(String jsonNames) {
		this.jsonNames = jsonNames;
	}

	@Override
	public void realmSet$name(String name) {
		this.name = name;
	}
}
