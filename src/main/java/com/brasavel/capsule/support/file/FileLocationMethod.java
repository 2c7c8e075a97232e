/*
 * Plain enum of eight named constants with no fields or methods.
 */
package com.brasavel.capsule.support.file;

public enum FileLocationMethod {
    avatar_small,
    avatar_large,
    picture_thumbnail,
    picture_bmiddle,
    picture_large,
    emotion,
    cover,
    map,
}
