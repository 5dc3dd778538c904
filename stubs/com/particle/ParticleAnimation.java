// Stand-in for the particle library (com.particle) the weather backgrounds use: an emitter of
// sprites of one drawable. attachTo() starts it: at the given rate it spawns particles along the
// top edge of the emitter view, each with a random scale, velocity (px/ms), initial rotation and
// rotation speed (deg/s) from the configured ranges and a constant acceleration (px/ms²) at the
// given angle (degrees, 90 = straight down), lets the initializer adjust it, and then advances and
// draws them every frame on a view added to the parent view (parentViewId in the activity),
// within the bounds set by setScreenSize (the parent's size until set; 0 x 0 draws nothing).
package com.particle;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class ParticleAnimation {
    private final Activity activity;
    private final int maxParticles;
    private final int drawableRes;
    private final long timeToLive;
    private final int parentViewId;
    private final Random random = new Random();
    private final List<Particle> particles = new ArrayList<>();

    private int boundsWidth = -1;
    private int boundsHeight = -1;
    private float minScale = 1f;
    private float maxScale = 1f;
    private float minSpeedX;
    private float maxSpeedX;
    private float minSpeedY;
    private float maxSpeedY;
    private float accelerationX;
    private float accelerationY;
    private float minRotation;
    private float maxRotation;
    private float minRotationSpeed;
    private float maxRotationSpeed;
    private com.particle.initializers.ParticleInitializer initializer;
    private com.particle.initializer.ParticleInitializer viewInitializer;

    private View emitter;
    private ParticleField field;
    private Bitmap sprite;
    private float perMillis;
    private float pending;
    private boolean emitting;
    private boolean paused;
    private long lastFrame;

    public ParticleAnimation(Activity activity, int maxParticles, int drawableRes, long timeToLive, int parentViewId) {
        this.activity = activity;
        this.maxParticles = maxParticles;
        this.drawableRes = drawableRes;
        this.timeToLive = timeToLive;
        this.parentViewId = parentViewId;
    }

    public void setScreenSize(int width, int height) {
        boundsWidth = width;
        boundsHeight = height;
        if (field != null) {
            field.invalidate();
        }
    }

    public void setScaleRange(float min, float max) {
        minScale = min;
        maxScale = max;
    }

    public void setVelocityRange(float minX, float maxX, float minY, float maxY) {
        minSpeedX = minX;
        maxSpeedX = maxX;
        minSpeedY = minY;
        maxSpeedY = maxY;
    }

    public void setGravity(float acceleration, int angle) {
        double radians = Math.toRadians(angle);
        accelerationX = (float) (acceleration * Math.cos(radians));
        accelerationY = (float) (acceleration * Math.sin(radians));
    }

    public void setInitialRotationRange(int min, int max) {
        minRotation = min;
        maxRotation = max;
    }

    public void setRotationRange(float min, float max) {
        minRotationSpeed = min;
        maxRotationSpeed = max;
    }

    public void setInitializer(com.particle.initializers.ParticleInitializer initializer) {
        this.initializer = initializer;
    }

    public void setInitializer(com.particle.initializer.ParticleInitializer initializer) {
        this.viewInitializer = initializer;
    }

    /** Starts emitting perSecond particles a second from the edge of emitter (Gravity.TOP, the edge the app uses). */
    public void attachTo(View emitter, int gravity, int perSecond) {
        ViewGroup parent = (ViewGroup) activity.findViewById(parentViewId);
        if (parent == null) {
            throw new IllegalStateException("no parent view for the particles");
        }
        sprite = toBitmap(activity.getDrawable(drawableRes));
        this.emitter = emitter;
        perMillis = perSecond / 1000f;
        emitting = true;
        lastFrame = SystemClock.uptimeMillis();
        field = new ParticleField();
        parent.addView(field, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** true stops advancing and drawing the particles until false is set again. */
    public void setPaused(boolean paused) {
        this.paused = paused;
        lastFrame = SystemClock.uptimeMillis();
        if (field != null) {
            field.invalidate();
        }
    }

    /** No new particles; those in the air go on until their life ends. */
    public void stopEmitting() {
        emitting = false;
    }

    /** Ends the animation: no new particles, the rest are dropped and the drawing view is removed. */
    public void stop() {
        emitting = false;
        particles.clear();
        if (field != null && field.getParent() instanceof ViewGroup) {
            ((ViewGroup) field.getParent()).removeView(field);
        }
        field = null;
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(drawable.getIntrinsicWidth(), 4);
        int h = Math.max(drawable.getIntrinsicHeight(), 4);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    private float between(float min, float max) {
        return min + random.nextFloat() * (max - min);
    }

    private void spawn(int left, int right, int top) {
        Particle p = new Particle();
        p.scale = between(minScale, maxScale);
        p.velocityX = between(minSpeedX, maxSpeedX);
        p.velocityY = between(minSpeedY, maxSpeedY);
        p.accelerationX = accelerationX;
        p.accelerationY = accelerationY;
        p.rotation = between(minRotation, maxRotation);
        p.rotationSpeed = between(minRotationSpeed, maxRotationSpeed);
        p.durationMillis = timeToLive;
        p.spawnMinX = left;
        p.spawnMaxX = right;
        if (initializer != null) {
            initializer.initialize(p, random);
        }
        if (viewInitializer != null) {
            viewInitializer.init(p, random);
        }
        p.x = between(p.spawnMinX, p.spawnMaxX);
        p.y = top;
        particles.add(p);
    }

    /** The view the particles are drawn on, covering the parent. */
    private class ParticleField extends View {
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final int[] parentLocation = new int[2];
        private final int[] emitterLocation = new int[2];

        ParticleField() {
            super(activity);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (paused) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            long dt = Math.min(now - lastFrame, 100);
            lastFrame = now;
            if (emitting) {
                getLocationInWindow(parentLocation);
                emitter.getLocationInWindow(emitterLocation);
                int left = emitterLocation[0] - parentLocation[0];
                int top = emitterLocation[1] - parentLocation[1];
                pending += perMillis * dt;
                while (pending >= 1f && particles.size() < maxParticles) {
                    spawn(left, left + emitter.getWidth(), top);
                    pending -= 1f;
                }
                pending = Math.min(pending, 1f);
            }
            int width = boundsWidth < 0 ? getWidth() : boundsWidth;
            int height = boundsHeight < 0 ? getHeight() : boundsHeight;
            canvas.save();
            canvas.clipRect(0, 0, width, height);
            float halfW = sprite.getWidth() / 2f;
            float halfH = sprite.getHeight() / 2f;
            for (Iterator<Particle> it = particles.iterator(); it.hasNext();) {
                Particle p = it.next();
                p.advance(dt);
                if (p.isDead()) {
                    it.remove();
                    continue;
                }
                if (width > 0 && height > 0) {
                    paint.setAlpha(p.alpha);
                    canvas.save();
                    canvas.translate(p.x, p.y);
                    canvas.rotate(p.rotation);
                    canvas.scale(p.scale * p.size, p.scale * p.size);
                    canvas.drawBitmap(sprite, -halfW, -halfH, paint);
                    canvas.restore();
                }
            }
            canvas.restore();
            if (emitting || !particles.isEmpty()) {
                postInvalidateOnAnimation();
            }
        }
    }
}
