package com.quavatro.ingkee.network.http;

/**
 * Parameter holders named by FormBuilder.
 */
public class HttpParams {

    /** A file part of a form (FormBuilder.putFileWrappers). */
    public static class FileWrapper {
    }
}
