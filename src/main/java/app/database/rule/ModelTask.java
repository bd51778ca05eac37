/*
 * Abstract ModelBase that adds a fixed limit of 100 and a name each subclass must supply.
 */
package app.database.rule;

public abstract class ModelTask extends ModelBase {
    public ModelTask(Class modelClass) {
        super(modelClass);
    }

    public int getLimit() {
        return 100;
    }

    public abstract String getName();
}
