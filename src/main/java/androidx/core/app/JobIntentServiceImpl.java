/*
 * Overrides dequeueWork so that a SecurityException thrown while taking the next queued work item
 * is printed and logged, and null is returned instead.
 */
package androidx.core.app;

import com.errorreport.log.Logger;

/**
 * 將JobIntentService設計為Impl類別，攔截SecurityException以防crash發生
 */

public abstract class JobIntentServiceImpl extends JobIntentService {


    @Override
    GenericWorkItem dequeueWork() {
        GenericWorkItem impl = null;

        try {
            impl = super.dequeueWork();
        } catch (SecurityException ex) {

            ex.printStackTrace();

            Logger.log(ex);
        }

        return impl;
    }
}
