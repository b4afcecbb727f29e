package com.meltenix.imagepicker.dbHelper.encrypt;

import com.meltenix.imagepicker.dbHelper.bean.EncryptBean;

import java.util.List;

/**
 * Callbacks of the vault's encode/decode tasks. They are called on the pool threads that run the tasks.
 */
public class Listeners {

    /** A batch of encodes: started, then the lists of items that succeeded and failed. */
    public interface EncodeListListener {
        void onStart();

        void onSuccess(List<EncryptBean> sucList, List<EncryptBean> errList);

        void onFailed(List<EncryptBean> sucList, List<EncryptBean> errList);
    }

    /** One encode. */
    public interface EncodeListener {
        void onEncodeStart();

        void onEncodeSuccess(EncryptBean bean);

        void onEncodeFailed(String msg, EncryptBean bean);
    }

    /** A batch of decodes; onFailed gets the messages of the items that failed. */
    public interface DecodeListListener {
        void onStart();

        void onSuccess();

        void onFailed(List<String> errList);
    }

    /** One decode. */
    public interface DecodeListener {
        void onDecodeStart();

        void onDecodeSuccess(EncryptBean bean);

        void onDecodeFailed(String msg);
    }
}
