// Stand-in for com.github.ybq:Android-SpinKit (not served by the registry): the Circle style.
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.Sprite;

/** Twelve dots on a ring, the brightest one going round. */
public class Circle extends Sprite {
  @Override protected void drawFrame(Canvas canvas, Rect area, float progress) {
    float radius = Math.min(area.width(), area.height()) / 2f;
    int base = getColor() & 0x00FFFFFF;
    for (int i = 0; i < 12; i++) {
      double angle = 2 * Math.PI * i / 12;
      float fade = ((i / 12f) - progress + 1f) % 1f;
      paint.setColor(base | ((int) (255 * (1f - fade)) << 24));
      canvas.drawCircle(area.centerX() + (float) Math.sin(angle) * radius * 0.8f,
          area.centerY() - (float) Math.cos(angle) * radius * 0.8f, radius * 0.15f, paint);
    }
  }
}
