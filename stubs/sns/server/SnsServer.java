/*
 * Stand-in for the servers of the five networks (Facebook, Twitter, Tencent Weibo, Sina Weibo,
 * YouTube) and their sign-in, which cannot be had here. It issues a token per sign-in, takes a post
 * only with a token it issued for that network and a media file that exists, and keeps every post
 * it took in posts(), where a run reads them back.
 */
package sns.server;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class SnsServer {
	public static final class Post {
		public final int snsId;
		public final String message;
		public final String mediaPath;
		// {latitude, longitude}, or null when the post carries no location.
		public final double[] location;

		Post(int snsId, String message, String mediaPath, double[] location) {
			this.snsId = snsId;
			this.message = message;
			this.mediaPath = mediaPath;
			this.location = location;
		}
	}

	// token -> the network it was issued for
	private static final Map<String, Integer> sTokens = new HashMap<>();
	private static final List<Post> sPosts = new ArrayList<>();

	public static synchronized String signIn(int snsId) {
		String token = UUID.randomUUID().toString();
		sTokens.put(token, snsId);
		return token;
	}

	public static synchronized boolean post(int snsId, String token, String message, String mediaPath,
	                                        double[] location) {
		Integer tokenSnsId = sTokens.get(token);
		if (tokenSnsId == null || tokenSnsId != snsId || mediaPath == null || !new File(mediaPath).isFile())
			return false;
		sPosts.add(new Post(snsId, message, mediaPath, location));
		return true;
	}

	public static synchronized List<Post> posts() {
		return new ArrayList<>(sPosts);
	}
}
