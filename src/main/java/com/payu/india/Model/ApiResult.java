package com.payu.india.Model;

/**
 * The outcome of a sign-in, offer or device task; it reaches the listener as the response's
 * PayuResult.
 */
public class ApiResult extends PayuResult {
}
