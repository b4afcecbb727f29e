package apache.rio.kluas_update.bean;

import com.garsatro.photomaster.bean.BaseModel;

/**
 * The update server's reply: the same JSON shape and success rule as BaseModel.
 */
public class DataModel<T> extends BaseModel<T> {
}
