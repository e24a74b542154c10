/*
 * A PlatformUtils for tests whose Firebase and Misc services are proxies built once per instance,
 * while createInstances and dispose do nothing. Tests steer the proxies only through now and
 * trueFlags, which are read on every call.
 */
package com.dralevia.zombieoutpost;

import com.dralevia.engine.platform.IFirebase;
import com.dralevia.engine.platform.IPlatformGeneral;
import com.dralevia.engine.platform.PlatformUtils;

import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;

/**
 * Platform layer for tests: its services answer empty values (false, 0, null), the clock reads
 * {@link #now}, and remote config's flags read true for the keys in {@link #trueFlags}.
 */
public class TestPlatformUtils extends PlatformUtils<Object> {
    public long now;
    public final Set<String> trueFlags = new HashSet<>();
    private final IFirebase firebase = empty(IFirebase.class);
    private final IPlatformGeneral misc = empty(IPlatformGeneral.class);

    @SuppressWarnings("unchecked")
    private <S> S empty(Class<S> type) {
        return (S) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> {
            Class<?> r = method.getReturnType();
            // Any method named currentTimeMillis answers now; this is checked before the return
            // type.
            if ("currentTimeMillis".equals(method.getName())) return now;
            // A boolean method answers true only when its first argument is in trueFlags; a method
            // without arguments answers false.
            if (r == boolean.class) return args != null && trueFlags.contains(args[0]);
            if (r == int.class) return 0;
            if (r == long.class) return 0L;
            if (r == float.class) return 0f;
            if (r == double.class) return 0d;
            // Methods returning objects or void get null.
            return null;
        });
    }

    @Override
    protected void createInstances() {
    }

    @Override
    public IFirebase Firebase() {
        return firebase;
    }

    @Override
    public IPlatformGeneral Misc() {
        return misc;
    }

    @Override
    public void dispose() {
    }
}
