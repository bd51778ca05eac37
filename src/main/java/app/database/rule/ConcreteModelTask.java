/*
 * A ModelBase that is not abstract and only passes the model class to its parent constructor.
 */
package app.database.rule;

public class ConcreteModelTask extends ModelBase {
    public ConcreteModelTask(Class modelClass) {
        super(modelClass);
    }

}
