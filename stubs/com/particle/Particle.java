// Stand-in for the particle library (com.particle) the weather backgrounds use: one sprite of a
// ParticleAnimation, with position, velocity, acceleration, rotation, scale, alpha and lifetime.
// An initializer may change scale, size (a further factor on the drawn size), speed (a factor on
// the velocity), the lifetime and the horizontal range it starts in.
package com.particle;

public class Particle {
    /** Frames are counted at 60 a second. */
    static final int FRAME_MILLIS = 16;

    public float scale = 1f;
    public float size = 1f;
    public float speed = 1f;

    float x;
    float y;
    float velocityX;
    float velocityY;
    float accelerationX;
    float accelerationY;
    float rotation;
    float rotationSpeed;
    int alpha = 255;
    long age;
    int lifetimeFrames;
    long durationMillis;
    int spawnMinX;
    int spawnMaxX;

    /** How many frames the particle lives at least. */
    public void setLifetime(int frames) {
        lifetimeFrames = frames;
    }

    /** How many milliseconds the particle lives at least (the animation's time to live unless set). */
    public void setDuration(int millis) {
        durationMillis = millis;
    }

    /** The horizontal range, in pixels of the drawing area, that the particle starts in. */
    public void setSpawnRange(int minX, int maxX) {
        spawnMinX = minX;
        spawnMaxX = maxX;
    }

    long lifeMillis() {
        return Math.max(durationMillis, (long) lifetimeFrames * FRAME_MILLIS);
    }

    /** Moves the particle on by dt milliseconds and fades it over the last quarter of its life. */
    void advance(long dt) {
        age += dt;
        velocityX += accelerationX * dt;
        velocityY += accelerationY * dt;
        x += velocityX * speed * dt;
        y += velocityY * speed * dt;
        rotation += rotationSpeed * dt / 1000f;
        long life = lifeMillis();
        long fadeStart = life * 3 / 4;
        alpha = age <= fadeStart ? 255 : (int) Math.max(0, 255 * (life - age) / Math.max(1, life - fadeStart));
    }

    boolean isDead() {
        return age >= lifeMillis();
    }
}
