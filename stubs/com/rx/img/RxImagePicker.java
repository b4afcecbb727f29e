// Stand-in for the RxImagePicker library (com.rx.img, not served on Maven Central): holds the
// image loader the app registers at start-up, and picks an image through the system picker
// (ACTION_PICK on the media store's images), handing back its file path.
package com.rx.img;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.rx.img.bean.Image;
import com.rx.img.display.RxImagePickerLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxImagePicker {
    private static RxImagePickerLoader sLoader;
    static final String KPickFragmentTag = "rx_image_picker";
    static final int KPickRequestCode = 0x7E1;

    private boolean single = true;
    private boolean showCamera;

    public static void init(RxImagePickerLoader loader) {
        sLoader = loader;
    }

    public static RxImagePicker with() {
        return new RxImagePicker();
    }

    public RxImagePicker single(boolean single) {
        this.single = single;
        return this;
    }

    /** Kept for the caller's form; the system picker decides whether a camera is offered. */
    public RxImagePicker showCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    /**
     * Opens the system image picker from context (a FragmentActivity). The Observable gives the
     * picked image once, then completes; a cancelled pick completes with no item.
     */
    public Observable<List<Image>> start(Context context) {
        if (!(context instanceof FragmentActivity)) {
            return Observable.error(new IllegalArgumentException("RxImagePicker needs a FragmentActivity"));
        }
        FragmentManager manager = ((FragmentActivity) context).getSupportFragmentManager();
        PickFragment fragment = (PickFragment) manager.findFragmentByTag(KPickFragmentTag);
        if (fragment == null) {
            fragment = new PickFragment();
            manager.beginTransaction().add(fragment, KPickFragmentTag).commitNow();
        }
        fragment.subject = PublishSubject.create();
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !single);
        fragment.startActivityForResult(intent, KPickRequestCode);
        return fragment.subject;
    }

    /** Headless fragment that receives the picker's result. */
    public static class PickFragment extends Fragment {
        PublishSubject<List<Image>> subject;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode != KPickRequestCode || subject == null) {
                return;
            }
            PublishSubject<List<Image>> target = subject;
            subject = null;
            if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
                target.onComplete();
                return;
            }
            String path = toPath(data.getData());
            if (path == null) {
                target.onError(new IllegalStateException("picked image cannot be read: " + data.getData()));
                return;
            }
            List<Image> images = new ArrayList<>();
            images.add(new Image(path, new File(path).getName()));
            target.onNext(images);
            target.onComplete();
        }

        /**
         * A file path for the picked uri: the file itself, the media store's DATA column, or else
         * a copy of the content in the cache folder.
         */
        private String toPath(Uri uri) {
            if ("file".equals(uri.getScheme())) {
                return uri.getPath();
            }
            Context context = requireContext();
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null
                        && new File(cursor.getString(0)).canRead()) {
                    return cursor.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            File copy = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".img");
            try (InputStream in = context.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(copy)) {
                if (in == null) {
                    return null;
                }
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                return copy.getPath();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
