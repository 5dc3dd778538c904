/*
 * Only LEFT exists; MenuDrawer.attach accepts it but does not read it.
 */
package com.zalrevio.slidingmenu;

/**
 * The side of the screen a MenuDrawer's menu comes in from.
 */
public enum Position {
    LEFT
}
