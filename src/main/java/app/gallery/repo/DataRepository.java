/*
 * Holds one MediaDataSource, built as a DataSourceSync from a context, a content resolver, a
 * MediaDao and an optional callback. Callers reach it through provider.getOrCreate, which creates
 * the repository on the first call and returns the stored one afterwards. The static instance
 * field is the shared state, and its public setter can replace or clear it outside the provider.
 */
package app.gallery.repo;

import android.content.ContentResolver;
import android.content.Context;

import app.gallery.datasync.Callback;
import app.gallery.datasync.DataSourceSync;
import app.gallery.datasync.MediaDataSource;

import com.fenvaro.photos.gallery.data.db.MediaDao;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DataRepository {
    @NotNull
    private final MediaDataSource dataSource;
    @NotNull
    public static final RepositoryProvider provider = new RepositoryProvider((DefaultConstructorMarker) null);
    private static DataRepository instance = null;

    private DataRepository(Context applicationContext, ContentResolver contentResolver, MediaDao mAppMediaDao, Callback callback) {
        // The data source is created once per repository and never reassigned, so every
        // getDataSource call on one repository returns the same object.
        this.dataSource = new DataSourceSync(applicationContext, contentResolver, mAppMediaDao, callback);
    }

    /**
     * The marker argument is ignored; this overload just forwards to the private constructor so
     * the nested provider can build instances.
     */
    public DataRepository(Context applicationContext, ContentResolver contentResolver, MediaDao mAppMediaDao, Callback callback, DefaultConstructorMarker marker) {
        this(applicationContext, contentResolver, mAppMediaDao, callback);
    }

    @NotNull
    public final MediaDataSource getDataSource() {
        return this.dataSource;
    }

    public static final DataRepository getInstance() {
        return instance;
    }

    public static final void setInstance(DataRepository repository) {
        instance = repository;
    }


    public static final class RepositoryProvider {

        private RepositoryProvider() {
        }

        public RepositoryProvider(DefaultConstructorMarker marker) {
            this();
        }

        @NotNull
        public final synchronized DataRepository getOrCreate(
                @NotNull
                Context mApplicationContext,
                @NotNull
        ContentResolver mContentResolver,
        @NotNull
        MediaDao mAppMediaDao,
        @Nullable
        Callback callback) {
            Intrinsics.checkNotNullParameter(mApplicationContext, "mApplicationContext");
            Intrinsics.checkNotNullParameter(mContentResolver, "mContentResolver");
            Intrinsics.checkNotNullParameter(mAppMediaDao, "mAppMediaDao");
            // The null check and the creation run inside this synchronized method, so concurrent
            // getOrCreate calls build at most one repository. Once an instance exists, the
            // arguments of later calls, including a different callback, have no effect.
            if (DataRepository.getInstance() == null) {
                DataRepository.setInstance(new DataRepository(mApplicationContext, mContentResolver, mAppMediaDao, callback, null));
            }
            DataRepository repository = DataRepository.getInstance();
            // Checks that the re-read instance is non-null before returning it, and throws
            // otherwise.
            Intrinsics.checkNotNull(repository);
            return repository;
        }

    }
}
