/*
 * Runtime-retained method annotation marking the method to run once the user allows all requested
 * permissions, tagged by an int value.
 */
package com.welnodor.technology.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 【权限管理】 / 【多权限管理】
 *   用户【允许】了所有权限后, 最终被执行的方法.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface AfterPermissionGranted {
    int value();
}
