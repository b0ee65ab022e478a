package com.sytalor.sosbutton.lifecycle;

import com.sytalor.sosbutton.AppTest;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Presenters driven as their screens drive them: a view that records each call (loading and busy
 * left out) as "name arg,arg", and set-up calls on the repository against the server stand-in.
 */
public abstract class PresenterTest extends AppTest {

    protected final List<String> calls = new ArrayList<>();
    /** The arguments of each view method's latest call. */
    protected final Map<String, Object[]> args = new HashMap<>();
    /** What a ToggleView's isChecked (the terms box) answers. */
    protected boolean checked = true;

    @SuppressWarnings("unchecked")
    protected <V> V view(Class<V> type) {
        return (V) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, a) -> {
            if (method.getDeclaringClass() == Object.class) return method.getName().equals("equals") ? proxy == a[0] : method.getName().equals("hashCode") ? 1 : "view";
            if (method.getReturnType() == boolean.class) return checked;
            args.put(method.getName(), a);
            if (!method.getName().matches("setLoading|setBusy")) {
                StringBuilder call = new StringBuilder(method.getName());
                for (int i = 0; a != null && i < a.length; i++) call.append(i == 0 ? " " : ",").append(a[i]);
                calls.add(call.toString());
            }
            return null;
        });
    }

    protected String last() {
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    /** Waits for the view's next call after those seen so far. */
    protected String next() throws Exception {
        int seen = calls.size();
        waitFor(() -> calls.size() > seen);
        return last();
    }


}
