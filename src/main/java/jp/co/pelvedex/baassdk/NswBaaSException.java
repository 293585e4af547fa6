/*
 * Checked exception that carries only a message string.
 */
package jp.co.pelvedex.baassdk;

/**
 * SDK内部の例外
 */
class NswBaaSException extends Exception {
    NswBaaSException(String message) {
        super(message);
    }
}
