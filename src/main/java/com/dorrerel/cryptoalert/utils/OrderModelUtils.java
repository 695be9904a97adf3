/*
 * Declares an empty utility class with no fields or methods.
 */
package com.dorrerel.cryptoalert.utils;

public class OrderModelUtils {
}
