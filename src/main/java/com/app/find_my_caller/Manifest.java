package com.app.find_my_caller;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Permission names are prefixed with this package name, so each app gets its own.
         */
        public static final String C2D_MESSAGE="com.app.find_my_caller.permission.C2D_MESSAGE";
    }
}
