/*
 * Draws a loaded bitmap that fades in over the previous image for 200 ms, and can mark the corner
 * with a triangle colored by where the bitmap came from. setImage makes the image view's current
 * drawable the placeholder. draw then paints the placeholder and the bitmap at rising alpha until
 * the time runs out, and afterwards drops the placeholder. setAlpha, setColorFilter and
 * onBoundsChange pass through to the placeholder so both layers line up and match.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.widget.ImageView;

public final class CrossfadeDrawable extends BitmapDrawable {
  private static final int CROSSFADE_DURATION = 200;
  public static final Paint debugPaint = new Paint();

  public final boolean debugOverlay;
  public final float density;
  public final ImageLoader.LoadSource loadSource;

  /**
   * Holds the last alpha given to setAlpha; draw scales the fading bitmap from it and restores it
   * afterwards.
   */
  public int alpha = 255;
  public boolean animating;
  public Drawable placeholder;
  public long startTime;

  public CrossfadeDrawable(Context context, Bitmap bitmap, Drawable placeholder,
      ImageLoader.LoadSource loadSource, boolean noFade, boolean debugOverlay) {
    super(context.getResources(), bitmap);
    this.debugOverlay = debugOverlay;
    this.density = context.getResources().getDisplayMetrics().density;
    this.loadSource = loadSource;

    // Only bitmaps not loaded from memory, and only when noFade is false, fade in.
    // Otherwise placeholder stays null and the bitmap is drawn fully at once.
    boolean readyForAnimation = loadSource != ImageLoader.LoadSource.MEMORY && !noFade;
    if (readyForAnimation) {
      this.placeholder = placeholder;
      this.animating = true;
      this.startTime = SystemClock.uptimeMillis();
    }
  }

  /** Create a triangular path which has one point at {@code (x, y)} of the specified height. */
  public static Path createTrianglePath(int x, int y, int height) {
    Path result = new Path();
    // The right angle sits at (x, y) and the legs run right and down, so height 30 gives corners
    // (x, y), (x+30, y) and (x, y+30).
    result.moveTo(x, y);
    result.lineTo(x + height, y);
    result.lineTo(x, y + height);
    return result;
  }

  /**
   * Sets a new crossfading drawable on the target, stopping the old drawable if it is animated.
   */
  public static void setImage(ImageView target, Context context, Bitmap from,
      ImageLoader.LoadSource loadSource, boolean noFade, boolean debugOverlay) {
    // The old drawable is stopped if it animates and is then handed over as the placeholder, which
    // is kept only when the fade runs.
    Drawable oldDrawable = target.getDrawable();
    if (oldDrawable instanceof Animatable) {
      ((Animatable) oldDrawable).stop();
    }

    Drawable newDrawable =
        new CrossfadeDrawable(context, from, oldDrawable, loadSource, noFade,
            debugOverlay);
    target.setImageDrawable(newDrawable);
  }

  public static void restartAnimated(ImageView target, Drawable drawable) {
    target.setImageDrawable(drawable);
    if (target.getDrawable() instanceof Animatable) {
      ((Animatable) target.getDrawable()).start();
    }
  }

  @Override public void onBoundsChange(Rect bounds) {
    if (placeholder != null) {
      placeholder.setBounds(bounds);
    }
    super.onBoundsChange(bounds);
  }

  @Override public void draw(Canvas canvas) {
    if (animating) {
      // This is the fraction of the fade that has passed: 100 ms after startTime gives 100 / 200 =
      // 0.5, so with alpha 255 the bitmap is drawn at (int)(255 * 0.5) = 127.
      float normalized = (SystemClock.uptimeMillis() - startTime) / (float) CROSSFADE_DURATION;
      if (normalized >= 1f) {
        // animation ended
        animating = false;
        placeholder = null;
        super.draw(canvas);
      } else {
        if (placeholder != null) {
          // The placeholder is painted first so the bitmap fades in on top of it.
          placeholder.draw(canvas);
        }
        //noinspection NumericCastThatLosesPrecision
        super.setAlpha((int) (alpha * normalized));
        super.draw(canvas);
        // Restoring the full alpha keeps the scaled value from lasting past this frame.
        super.setAlpha(alpha);
      }
    } else {
      super.draw(canvas);
    }

    if (debugOverlay) {
      debugPaint.setColor(Color.WHITE);
      // The white 16 dp triangle under the 15 dp colored one leaves a thin white rim; at density 2
      // they are 32 and 30 pixels.
      int triangleSize = (int) (16 * density);
      canvas.drawPath(createTrianglePath(0, 0, triangleSize), debugPaint);
      debugPaint.setColor(loadSource.debugColor);
      triangleSize = (int) (15 * density);
      canvas.drawPath(createTrianglePath(0, 0, triangleSize), debugPaint);
    }
  }

  @Override public void setAlpha(int alpha) {
    this.alpha = alpha;
    if (placeholder != null) {
      placeholder.setAlpha(alpha);
    }
    super.setAlpha(alpha);
  }

  @Override public void setColorFilter(ColorFilter cf) {
    if (placeholder != null) {
      placeholder.setColorFilter(cf);
    }
    super.setColorFilter(cf);
  }
}
