// Stand-in for com.github.ybq:Android-SpinKit (not served by the registry): the base of its
// loading drawables, with the members the app uses (scale, color, start/stop).
package com.github.ybq.android.spinkit.sprite;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/** A looping loading drawable: drawFrame paints one frame at progress 0..1 within the bounds. */
public abstract class Sprite extends Drawable implements Animatable {
  protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
  private float scale = 1f;
  private int color = 0xFF000000;

  protected Sprite() {
    animator.setDuration(1200);
    animator.setRepeatCount(ValueAnimator.INFINITE);
    animator.addUpdateListener(a -> invalidateSelf());
  }

  protected abstract void drawFrame(Canvas canvas, Rect area, float progress);

  public float getScale() { return scale; }

  public void setScale(float scale) { this.scale = scale; invalidateSelf(); }

  public int getColor() { return color; }

  public void setColor(int color) { this.color = color; paint.setColor(color); invalidateSelf(); }

  @Override public void draw(Canvas canvas) {
    Rect b = getBounds();
    int w = (int) (b.width() * scale), h = (int) (b.height() * scale);
    Rect area = new Rect(b.centerX() - w / 2, b.centerY() - h / 2, b.centerX() + w / 2, b.centerY() + h / 2);
    drawFrame(canvas, area, (Float) animator.getAnimatedValue());
  }

  @Override public void start() { animator.start(); }

  @Override public void stop() { animator.cancel(); }

  @Override public boolean isRunning() { return animator.isRunning(); }

  @Override public void setAlpha(int alpha) { paint.setAlpha(alpha); }

  @Override public void setColorFilter(ColorFilter filter) { paint.setColorFilter(filter); }

  @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
}
