/*
 * Marks item state for audio plays; it adds nothing to ItemState except a distinct type.
 */
package com.b.a.info;

public class AudioState extends ItemState {
}
