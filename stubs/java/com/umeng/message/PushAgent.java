// Stand-in for the Umeng push SDK (a push service, not rebuilt): does nothing; aliases are accepted.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.tag.TagManager;

public class PushAgent {
	private static PushAgent sInstance;
	private final TagManager mTagManager = new TagManager();

	public static synchronized PushAgent getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PushAgent();
		}
		return sInstance;
	}

	public boolean addAlias(String alias, String type) { return true; }
	public boolean removeAlias(String alias, String type) { return true; }
	public TagManager getTagManager() { return mTagManager; }
}
