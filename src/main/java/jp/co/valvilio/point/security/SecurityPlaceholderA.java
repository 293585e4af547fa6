/*
 * Declares an empty final class with no fields or methods.
 */
package jp.co.valvilio.point.security;

public final class SecurityPlaceholderA {}
