package com.renrovan.aics.diagnose;

/**
 * Lets the kit's caller make the diagnose requests itself; a null answer leaves them to HTTP.
 */
public interface Invoker {
    String invokeNetwork(String method, String url);
}
