/*
 * In onCreate, decodes the whole image behind the intent's Uri and hands the bitmap to
 * CropImageView. On Done, cuts the view's square out of that same bitmap. Both the read and the
 * write failures go through fail, which answers CropImage.RESULT_ERROR with the exception
 * attached, so the caller sees RESULT_OK with a Uri, RESULT_CANCELED, or the error.
 */
package com.bradetro.vibolive.images.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.bradetro.vibolive.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the image of the intent's Uri with a square to move over it. Done writes the square as
 * cropped.png in the cache folder; Cancel returns RESULT_CANCELED.
 */
public class CropImageActivity extends Activity {
    private Bitmap bitmap;
    private CropImageView crop_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Try-with-resources closes the stream. decodeStream returns null for data it cannot
        // decode instead of throwing, so the null check turns that case into an IOException too.
        try (InputStream in = getContentResolver().openInputStream(getIntent().getData())) {
            bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) throw new IOException("Not an image: " + getIntent().getData());
        } catch (IOException ex) {
            fail(ex);
            // Returning before setContentView means no screen is built for an image that could not
            // be read.
            return;
        }
        setContentView(R.layout.crop_image_activity);
        crop_view = (CropImageView) findViewById(R.id.crop_image_view);
        crop_view.setImageBitmap(bitmap);

        findViewById(R.id.btn_crop_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Rect r = crop_view.getCropRect();
                // The same name is reused, so each crop overwrites the previous one in the cache
                // folder.
                File file = new File(getCacheDir(), "cropped.png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // The crop rect is already in bitmap pixels, so it goes straight to
                    // createBitmap. PNG is lossless, so the quality of 100 has no effect.
                    Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height())
                            .compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException ex) {
                    fail(ex);
                    return;
                }
                // The caller gets a file Uri into this app's cache folder, read through
                // CropImage.getActivityResult.
                setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
                finish();
            }
        });
        findViewById(R.id.btn_crop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void fail(Exception ex) {
        setResult(CropImage.RESULT_ERROR, new Intent().putExtra(CropImage.EXTRA_ERROR, ex));
        finish();
    }
}
