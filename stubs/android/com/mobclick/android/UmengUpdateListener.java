// Stand-in for the Umeng SDK's update listener interface (not served by any registry); the stand-in never calls it.
package com.mobclick.android;

public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus);
}
