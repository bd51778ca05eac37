/*
 * Scheduler task of type UPGRADE_DATABASE: update() always returns false, and run() only returns
 * 0.
 */
package app.welmera;

public class UpgradeDatabaseTask extends UpdateTask {
    public UpgradeDatabaseTask() {
        super(UpdateScheduler.TaskType.UPGRADE_DATABASE);
    }

    @Override
    public boolean update() {
        return false;
    }

    @Override
    public int run() {
        // nothing to do
        return 0;
    }

}
