/*
 * Serializable holder for a single url string.
 */
package com.dalnorix.pad.gxtv.entity;

import java.io.Serializable;

public final class UrlInfo implements Serializable {
    public String url;

    @Override
    public String toString() {
        return String.valueOf(url);
    }
}
