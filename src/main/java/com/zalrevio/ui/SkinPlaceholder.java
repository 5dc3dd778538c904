/*
 * Empty package-private class with no fields or methods.
 */
package com.zalrevio.ui;

class SkinPlaceholder {
}
