// Stand-in for the SNS sites (Sina weibo, Tencent weibo, Renren): sign-in services, not rebuilt. It answers the paths
// of their APIs that the app calls, through the same ituji.server setting, from the replacement server's state.
package stubserver;

class Sns {
	private final State state;

	Sns(State state) {
		this.state = state;
	}

	/** The reply to a path of the SNS sites' APIs, or null when the path is none of theirs. */
	Object answer(String path, Server.Req r) {
		switch (path) {
			default: return null;
		}
	}
}
