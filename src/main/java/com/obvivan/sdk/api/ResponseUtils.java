/*
 * Declares a class with no fields or methods.
 */
package com.obvivan.sdk.api;

public class ResponseUtils {
}
