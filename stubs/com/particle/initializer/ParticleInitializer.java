// Stand-in for the particle library (com.particle): sets up each new particle of an animation
// (the form the rain, snow and thunder views of this package name use).
package com.particle.initializer;

import com.particle.Particle;

import java.util.Random;

public interface ParticleInitializer {
    void init(Particle particle, Random random);
}
