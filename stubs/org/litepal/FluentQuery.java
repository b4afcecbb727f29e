// Stand-in for LitePal's org.litepal.FluentQuery (org.litepal.guolindev:core 3.2.3, not served): a query
// built by LitePal.where(..).order(..) and run by find/findFirst/count.
package org.litepal;

import org.litepal.crud.LitePalMapper;

import java.util.List;

/**
 * Only order, find, findFirst and count are offered here, unlike LitePal's FluentQuery, which also
 * has select, limit and offset.
 */
public class FluentQuery {
    private final String[] conditions;
    private String order;

    FluentQuery(String[] conditions) {
        this.conditions = conditions;
    }

    public FluentQuery order(String column) {
        this.order = column;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return LitePalMapper.find(modelClass, conditions, order, null);
    }

    public <T> T findFirst(Class<T> modelClass) {
        List<T> list = LitePalMapper.find(modelClass, conditions, order == null ? "id" : order, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public int count(Class<?> modelClass) {
        return LitePalMapper.count(modelClass, conditions);
    }
}
