/*
 * Release hook; GameParams implements it to drop its singleton when registered for logout
 * disposal.
 */
package com.weldeno.internal;

public interface IDispose {
    void dispose();
}
