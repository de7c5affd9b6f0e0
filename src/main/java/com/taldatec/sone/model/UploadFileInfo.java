/*
 * Carries one path string and has no behaviour of its own.
 */
package com.taldatec.sone.model;

public class UploadFileInfo {
    public String path;
}
