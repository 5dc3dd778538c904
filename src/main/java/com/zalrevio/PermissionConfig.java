/*
 * Holds one package-qualified custom permission name as a constant.
 */
package com.zalrevio;

public final class PermissionConfig {
    public static final class Permission {
        public static final String MIPUSH_RECEIVE_PERMISSION = "com.tianqiwhite.permission.MIPUSH_RECEIVE";
    }
}
