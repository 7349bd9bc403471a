package com.payu.india.Model;

/**
 * The outcome of validating an offer; it reaches the listener as the response's PayuResult.
 */
public class TaskResult extends PayuResult {
}
