/*
 * Empty abstract base type that declares no fields or methods.
 */
package com.cyralin.vro.method_channel;

public abstract class MethodChannelBase {

}
