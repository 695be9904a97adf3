/*
 * Empty public class with no fields, methods or constructors declared.
 */
package com.dorrerel.cryptoalert.rest.rx;

public class BinanceRxCall {
}
