// Stand-in for the Luban image compression library (top.zibin.luban), which no registry here serves:
// only the members the app calls. Compression is real: the image is decoded with a sample size that
// brings its long side to at most 1920 px and written as JPEG (quality 60) into the target folder.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class Luban {
    private static final int MAX_SIDE = 1920;

    private String path;
    private int ignoreBy = 100;
    private String targetDir;
    private OnCompressListener listener;

    private Luban() {
    }

    public static Luban with(Context context) {
        return new Luban();
    }

    public Luban load(String path) {
        this.path = path;
        return this;
    }

    /** Files up to this size (in KB) are returned as they are. */
    public Luban ignoreBy(int sizeKb) {
        this.ignoreBy = sizeKb;
        return this;
    }

    /**
     * Set this before launch() here: for files above ignoreBy, compress() builds new
     * File(targetDir), which throws NullPointerException when it is null, and onError gets that
     * exception; real Luban falls back to a cache folder of the context given to with(), which
     * this stub ignores.
     */
    public Luban setTargetDir(String targetDir) {
        this.targetDir = targetDir;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        this.listener = listener;
        return this;
    }

    /** Compresses on a background thread; the listener is called on the main thread. */
    public void launch() {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File result = compress();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(result);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                }
            }
        }).start();
    }

    File compress() throws Exception {
        File source = new File(path);
        if (source.length() <= ((long) ignoreBy << 10)) {
            return source;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decode(options);
        if (bitmap == null) {
            throw new Exception("not an image: " + path);
        }
        File dir = new File(targetDir);
        dir.mkdirs();
        File target = new File(dir, System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(target);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
        } finally {
            out.close();
            bitmap.recycle();
        }
        return target;
    }

    private Bitmap decode(BitmapFactory.Options options) throws Exception {
        InputStream in = new FileInputStream(path);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
