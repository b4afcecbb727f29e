// Stand-in for LitePal's org.litepal.crud.LitePalSupport (org.litepal.guolindev:core 3.2.3, not served):
// the base class of a mapped entity. Its row id is kept in baseObjId; save() inserts or updates, delete() removes.
package org.litepal.crud;

public class LitePalSupport {

    long baseObjId;

    public boolean save() {
        return LitePalMapper.save(this);
    }

    public int delete() {
        return LitePalMapper.delete(this);
    }

    public boolean isSaved() {
        return baseObjId > 0;
    }

    public long getBaseObjId() {
        return baseObjId;
    }
}
