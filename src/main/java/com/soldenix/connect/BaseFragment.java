/*
 * Base for the app's fragments: onCreate stores the host Main activity's getMainActivity() result
 * in mActivity, and onBackPressed defaults to false.
 */
package com.soldenix.connect;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
	public Main mActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = ((Main)requireActivity()).getMainActivity();
	}
	
	public boolean onBackPressed() {
		return false;
	}
}
