package com.quanolio.weicai.home;

/**
 * 首页基础Fragment
 */
public class BaseFragment extends com.quanolio.weicai.base.BaseFragment {

}
