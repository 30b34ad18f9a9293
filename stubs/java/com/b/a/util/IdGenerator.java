// Stand-in for com.b.a.util.IdGenerator of the video-play tracker SDK, whose core is not in the
// tree: play and cookie ids, and the hash BufferConfig samples plays by.
package com.b.a.util;

import java.util.UUID;

public class IdGenerator {

	/** A new random id of 32 hex digits. */
	public static String generate() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** A new play id, as generate() makes. */
	public static String generateId() {
		return generate();
	}

	/** A stable hash of the id; may be negative. */
	public static int hash(String id) {
		return id == null ? 0 : id.hashCode();
	}
}
