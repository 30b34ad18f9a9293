package com.mirevio.vo;

/**
 * Base of the result objects of this package (TypeIdData). Each subclass carries its own payload;
 * no user reads a field shared by all of them.
 */
public class GeneralResult {
}
