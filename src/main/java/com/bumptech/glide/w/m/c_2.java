/*
 * Holds a released flag behind the factory a(). b() sets or clears the flag, and c() throws
 * IllegalStateException while it is set.
 */
package com.bumptech.glide.w.m;

public abstract class c_2 {

    private c_2() {
        // Do nothing.
    }

    public static c_2 a() {
        return new b();

    }


    private static class b extends c_2 {
        /**
         * Volatile, so a flag set on one thread is seen by c() on another.
         */
        private volatile boolean a;

        b() {
        }


        @Override
        public void b(boolean released) {
            this.a = released;
        }

        @Override
        public void c() {
            if (a) {
                throw new IllegalStateException("Already released");
            }
        }
    }


    abstract void b(boolean released);

    public abstract void c();
}
