// Stand-in for the Umeng push SDK (a push service, not rebuilt): the device's push tags; does nothing.
package com.umeng.message.tag;

public class TagManager {
	public static class Result {
		@Override
		public String toString() { return "ok"; }
	}

	public Result reset() { return new Result(); }
	public Result add(String... tags) { return new Result(); }
}
