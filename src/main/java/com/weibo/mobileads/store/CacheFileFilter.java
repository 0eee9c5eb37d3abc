/*
 * Accepts file names that begin with the prefix given at construction, whatever the directory.
 */
package com.weibo.mobileads.store;

import java.io.File;
import java.io.FilenameFilter;

class CacheFileFilter implements FilenameFilter {
	
	final AdCacheManager store;
	final String prefix;
	
	CacheFileFilter(AdCacheManager store,String prefix){
		this.store = store;
		this.prefix = prefix;
	}

	@Override
	public boolean accept(File dir, String filename) {
		// The match is case-sensitive.
		if(filename.startsWith(prefix)) {
			return true;
		} else {
			return false;
		}
	}
}
