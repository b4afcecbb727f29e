// Stand-in for LitePal's org.litepal.LitePal (org.litepal.guolindev:core 3.2.3, not served): the static
// entry points the app calls, over the SQLite mapping in org.litepal.crud.LitePalMapper.
package org.litepal;

import android.content.Context;

import org.litepal.crud.LitePalMapper;
import org.litepal.crud.LitePalSupport;

import java.util.Collection;
import java.util.List;

public class LitePal {

    public static void initialize(Context context) {
        LitePalMapper.initialize(context);
    }

    /** conditions[0] is the where clause, the rest are the values of its "?" placeholders. */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    public static <T> T findFirst(Class<T> modelClass) {
        return new FluentQuery(null).findFirst(modelClass);
    }

    public static <T> List<T> findAll(Class<T> modelClass, long... ids) {
        if (ids == null || ids.length == 0) {
            return LitePalMapper.find(modelClass, null, "id", null);
        }
        StringBuilder in = new StringBuilder("id in (");
        String[] conditions = new String[ids.length + 1];
        for (int i = 0; i < ids.length; i++) {
            in.append(i == 0 ? "?" : ",?");
            conditions[i + 1] = String.valueOf(ids[i]);
        }
        conditions[0] = in.append(")").toString();
        return LitePalMapper.find(modelClass, conditions, "id", null);
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return LitePalMapper.deleteAll(modelClass, conditions);
    }

    public static <T extends LitePalSupport> boolean saveAll(Collection<T> collection) {
        return LitePalMapper.saveAll(collection);
    }
}
