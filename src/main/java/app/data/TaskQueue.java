/*
 * Realm entity for a queued task, holding a text content payload, an integer type and a long
 * timestamp; ts has a getter here but no setter.
 */
package app.data;

import io.realm.RealmObject;
import io.realm.TaskQueueRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class TaskQueue extends RealmObject implements TaskQueueRealmProxyInterface {
    public String content;
    public long ts;
    public int type;

    public TaskQueue() {
        // Managed proxies need their Realm context injected on creation
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public String realmGet$content() {
        return content;
    }

    /**
     * Content is stored as given; any encoding or parsing belongs to the code that enqueues and
     * runs tasks.
     */
    @Override
    public void realmSet$content(String content) {
        this.content = content;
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
    public void realmSet$type(int type) {
        this.type = type;
    }
}
