/*
 * Marks item state for image plays; it adds nothing to ItemState except a distinct type.
 */
package com.b.a.info;

public class ImageState extends ItemState {
}
