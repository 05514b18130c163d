/*
 * Declares an empty class that has no fields or methods.
 */
package com.dalnera.unfollowers.utils;

public class InAppUtils {
}
