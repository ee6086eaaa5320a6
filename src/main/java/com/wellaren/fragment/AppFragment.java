package com.wellaren.fragment;

import android.support.v4.app.Fragment;

/**
 * The base of the app's fragments.
 */
public class AppFragment extends Fragment {
}
