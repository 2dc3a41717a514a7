package com.talvato.android.quinoa.lib.visitannotator;

public enum AnnotationStatus {
    SUCCESS, SKIP, FAILURE
}
