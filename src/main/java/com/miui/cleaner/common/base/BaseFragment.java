package com.miui.cleaner.common.base;

import androidx.fragment.app.Fragment;

/**
 * Base of the screens that MainActivity hosts in its result_content container.
 */
public class BaseFragment extends Fragment {
}
