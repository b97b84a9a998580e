package com.velnetor.tools.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads a picture from a url into an ImageView.
 */
public class ImageLoadUtil {
    private static ImageLoadUtil instance;
    /**
     * A separate client with OkHttp's default timeouts, not the 10 s of OkHttpWork.
     */
    private final OkHttpClient client = new OkHttpClient();

    private ImageLoadUtil() {
    }

    public static synchronized ImageLoadUtil getInstance() {
        if (instance == null) {
            instance = new ImageLoadUtil();
        }
        return instance;
    }

    /**
     * Fetches and decodes the picture off the main thread and sets it on the main thread.
     * An empty url does nothing; a failure leaves the ImageView as it is.
     */
    public void loadImage(final ImageView imageView, final String url) {
        if (StringUtil.isEmpty(url)) {
            return;
        }
        ThreadUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // try-with-resources closes the response. The status is not read: a body that is
                // not a picture decodes to null and is skipped.
                try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                    if (bitmap != null) {
                        ThreadUtil.getInstance().runMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // Set whenever the fetch ends, so the picture lands even if it
                                // arrives late.
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (Exception e) {
                    // 图片加载失败不影响页面
                }
            }
        });
    }
}
