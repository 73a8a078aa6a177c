// Stand-in for FlagKit's FlagImageView (not served here): shows the country's two-letter code as
// a small drawn badge instead of the flag art; null or empty shows nothing.
package com.haipq.android.flagkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class FlagImageView extends AppCompatImageView {
    public FlagImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCountryCode(String countryCode) {
        if (countryCode == null || countryCode.isEmpty()) {
            setImageDrawable(null);
            return;
        }
        Bitmap badge = Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(badge);
        canvas.drawColor(Color.rgb(40, 80, 160));
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(Color.WHITE);
        text.setTextSize(20);
        text.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(countryCode.toUpperCase(), 24, 23, text);
        setImageBitmap(badge);
        setContentDescription(countryCode);
    }
}
