package com.michurou.screenrec.wxapi.permsions;

/**
 * Answer of a permission check: true when the access asked for is held.
 */
public interface TFInterface {
    void tfChoose(Boolean sure_continue);
}
