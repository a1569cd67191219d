/*
 * Supplies an optional app identifier; StoragePaths falls back to the package name when it is null
 * or empty.
 */
package app.storage.api;

import org.jetbrains.annotations.Nullable;

/**
 * 接口层：外部提供 App 标识。
 */
public interface AppIdProvider {
    @Nullable
    String getAppId();
}
