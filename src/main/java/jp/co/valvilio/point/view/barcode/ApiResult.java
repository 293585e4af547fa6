/*
 * Empty abstract base class that the result singletons, such as SuccessResult, extend.
 */
package jp.co.valvilio.point.view.barcode;

public abstract class ApiResult {}
