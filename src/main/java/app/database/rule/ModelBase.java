/*
 * Abstract base that holds the Realm model class its subclasses pass to the constructor.
 */
package app.database.rule;

import io.realm.RealmModel;

public abstract class ModelBase<T extends RealmModel> {
    public Class<T> modelClass;

    public ModelBase(Class modelClass) {
        this.modelClass = modelClass;
    }

}
