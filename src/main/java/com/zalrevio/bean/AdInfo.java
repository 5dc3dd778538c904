/*
 * Declares an empty class with no fields or methods.
 */
package com.zalrevio.bean;

public class AdInfo {
}
