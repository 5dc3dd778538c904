// Stand-in for the particle library (com.particle): sets up each new particle of an animation
// (the form the rain backgrounds of this package name use).
package com.particle.initializers;

import com.particle.Particle;

import java.util.Random;

public interface ParticleInitializer {
    void initialize(Particle particle, Random random);
}
