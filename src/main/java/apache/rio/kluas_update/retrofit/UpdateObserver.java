package apache.rio.kluas_update.retrofit;

import com.garsatro.photomaster.net.retrofit.BaseObserver;

/**
 * The update library's name for BaseObserver.
 */
public abstract class UpdateObserver<T> extends BaseObserver<T> {
}
