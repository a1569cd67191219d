/*
 * Builds pools over androidx SynchronizedPool, each wrapped in e_2. When the inner pool is empty,
 * e_2 falls back to a d_2 factory, and every released object first passes through a g_2 resetter.
 * d() pools f_2 objects with a shared no-op resetter, while f() and e() pool ArrayLists that are
 * cleared on release. For f_2 objects, acquire() and release() flip the flag in the c_2 returned
 * by h(), so c() on it throws between a release and the next acquire.
 */
package com.bumptech.glide.w.m;

import android.util.Log;

import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

public final class a {

    private static <T extends f_2> Pools.Pool<T> a(Pools.Pool<T> pool, d_2<T> factory) {
        return b(pool, factory, c());
    }

    private static <T> Pools.Pool<T> b(Pools.Pool<T> pool, d_2<T> factory, g_2<T> resetter) {
        return new e_2<>(pool, factory, resetter);
    }

    /**
     * One shared instance serves every T. The cast is unchecked, but the resetter never touches
     * its argument.
     */
    private static <T> g_2<T> c() {
        return (g_2<T>) a;
    }

    public static <T extends f_2> Pools.Pool<T> d(int maxSize, d_2<T> factory) {
        return a(new Pools.SynchronizedPool<>(maxSize), factory);
    }

    public static <T> Pools.Pool<List<T>> e() {
        return f(20);
    }

    /**
     * size caps how many idle lists are kept. A release beyond that cap is refused, and that
     * already-cleared list is dropped.
     */
    public static <T> Pools.Pool<List<T>> f(int size) {
        return b(new Pools.SynchronizedPool<List<T>>(size), new d_2<List<T>>() {
            @Override
            public List<T> a() {
                return new ArrayList<>();
            }
        }, new g_2<List<T>>() {
            @Override
            public void a(List<T> object) {
                object.clear();
            }
        });
    }

    // Fills pool misses from the factory and resets objects before they go back into the pool.
    private static final class e_2<T> implements Pools.Pool<T> {
        private final Pools.Pool<T> c;
        private final d_2<T> a;
        private final g_2<T> b;

        e_2(Pools.Pool<T> pool, d_2<T> factory, g_2<T> resetter) {
            this.c = pool;
            this.a = factory;
            this.b = resetter;
        }

        @Override
        public T acquire() {
            T result = c.acquire();

            if (result == null) {
                result = a.a();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            if (result instanceof f_2) {
                ((f_2) result).h().b(false);
            }
            return result;
        }

        @Override
        public boolean release(T instance) {
            // Marked released before the reset and return. From then on, c() throws until acquire()
            // hands the object out again.
            if (instance instanceof f_2) {
                ((f_2) instance).h().b(true);
            }
            b.a(instance);
            // Returns false when the inner pool is full. The object has still been reset and
            // marked released by then.
            return c.release(instance);
        }
    }

    public interface d_2<T> {
        T a();
    }

    private static final g_2<Object> a = new g_2<Object>() {
        @Override
        public void a(Object object) {
            // Do nothing.
        }
    };

    public interface g_2<T> {
        void a(T object);
    }

    public interface f_2 {

        c_2 h();
    }
}
