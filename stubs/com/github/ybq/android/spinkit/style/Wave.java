// Stand-in for com.github.ybq:Android-SpinKit (not served by the registry): the Wave style.
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.Sprite;

/** Five bars stretching one after another. */
public class Wave extends Sprite {
  @Override protected void drawFrame(Canvas canvas, Rect area, float progress) {
    paint.setColor(getColor());
    float bar = area.width() / 9f;
    for (int i = 0; i < 5; i++) {
      float stretch = 0.4f + 0.6f * (float) Math.abs(Math.sin(Math.PI * (progress + i * 0.1f)));
      float half = area.height() * stretch / 2f;
      float left = area.left + i * 2 * bar;
      canvas.drawRect(left, area.centerY() - half, left + bar, area.centerY() + half, paint);
    }
  }
}
