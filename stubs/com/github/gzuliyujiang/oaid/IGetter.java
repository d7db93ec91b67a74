package com.github.gzuliyujiang.oaid;

/** Stands in for the device-id library's result callback. */
public interface IGetter {
    void onOAIDGetComplete(String result);

    void onOAIDGetError(Exception error);
}
