package h5;

import com.evberia.whoscallsdk.object.WCSearchResult;

/** The search callback as NumberInfoHelper names it: b gets the result, a the error code. */
public abstract class c_2 implements com.evberia.whoscallsdk.a.c_2 {
    public abstract void b(WCSearchResult result);

    @Override
    public abstract void a(int errorCode);

    @Override
    public final void a(WCSearchResult result) {
        b(result);
    }
}
