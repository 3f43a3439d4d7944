package com.dalrera.dt.base;

import android.support.v4.app.Fragment;

/**
 * 主界面各页签的基类
 */
public class BaseFragment extends Fragment {
}
