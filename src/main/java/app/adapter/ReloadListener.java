/*
 * Single no-argument callback; implementers define what reloading does.
 */
package app.adapter;

public interface ReloadListener {
    void reload();
}
