/*
 * Stand-in for the OAID library (com.github.gzuliyujiang.oaid), which reads a phone vendor's device
 * service and which no registry here serves: only the members that this plugin calls.
 */
package com.github.gzuliyujiang.oaid;

public interface IGetter {
    void onOAIDGetComplete(String result);

    void onOAIDGetError(Exception error);
}
